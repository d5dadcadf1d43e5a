/*
 * Plays an audio file on a background thread by streaming it through a Java Sound SourceDataLine.
 * play stops any current playback, opens the file as an AudioInputStream, then starts a worker
 * thread that executes run. run opens a line in the stream's format and copies buffers from stream
 * to line while the thread field is non-null and playing is true, then drains and closes the line.
 * The caller and the worker share the thread and playing fields: stop clears playing so the worker
 * closes the line and returns. Log texts and the thread name come from a static message table
 * built when the class loads.
 */
package com.cynedor.audio;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioStreamPlayer implements Runnable {
    
    protected File file;
    protected AudioInputStream stream;
    protected Thread thread;
    /**
     * Requested line buffer size in bytes; the line may grant a different size, so run reads the
     * actual size back from the line.
     */
    protected final int bufferSize = 16384;
    protected boolean playing = false;

    /**
     * Static, so every instance shares it, and each constructor call reassigns it.
     */
    protected static Settings locator;
    
    public AudioStreamPlayer() {
        locator = Settings.getInstance();
    }
    
    public void play(String filename) {
        stop();

        // Reload audio file from disk
        open(filename);

        start();
    }
    
    public void open(String filename) {
        // The name is looked up in Settings as a key, with the name itself as the default, so an
        // unmapped name is used directly as a path.
        file = new File(locator.getString(filename, filename));
        String[] markers = getStrings();
        stream = openStream(file);

        if (stream == null)
            reportError(messages[0]);
        if (markers == null)
            Settings.setInstances(new Settings[1]);
    }
    
    public void start() {
        thread = new Thread(this);
        String is = messages[1];
        thread.setName(is);

        thread.start();
        if (Settings.getInstances() == null)
            setStrings(new String[4]);
    }
    
    /**
     * Sleeping only when a worker exists gives it up to a second to see playing cleared and close
     * its line; an interrupt just ends the wait early. The thread field is cleared in every case.
     */
    public void stop() {
        if (thread != null) {
            playing = false;
            try {
                // let thread terminate gracefully
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
        }
        thread = null;
    }

    /**
     * Besides logging a non-null message at debug level, this clears the thread field, which marks
     * playback as no longer active.
     */
    private void reportError(String message) {
        if (message != null)
            AppLog.rootLog.debug(message);
        if (thread != null)
            thread = null;
    }
    
    @Override
    public void run() {
        String[] markers = getStrings();
        if (stream == null) {
            reportError(null);
            return;
        }

        // define the line
        playing = true;
        AudioFormat format = stream.getFormat();
        SourceDataLine line = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

        // Checks that the audio system has a line for this format before asking for one.
        if (!AudioSystem.isLineSupported(info)) {
            String message = messages[3] + info + messages[2];
            reportError(message);
            return;
        }

        // create the line
        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format, bufferSize);
        } catch (LineUnavailableException e) {
            reportError(messages[4] + e);
            return;
        }

        // buffer size in bytes
        int frameSize = format.getFrameSize();
        // The result is always a whole number of frames. For example, a granted buffer of 16384
        // bytes and 4-byte frames give 16384 / 8 * 4 = 8192 bytes.
        byte[] buffer = new byte[(line.getBufferSize() / 8) * frameSize];

        int numBytesRead;
        
        line.start();

        while (thread != null) {
            if (!playing) {
                line.flush();
                line.stop();
                line.close();
                return;
            }
            try {
                // A read of -1 marks end of stream. In that case, or after a logged exception,
                // control reaches the break and leaves the loop.
                if ((numBytesRead = stream.read(buffer)) != -1 || markers == null) {
                    int numBytesRemaining = numBytesRead;
                    while (numBytesRemaining > 0) {
                        // write returns the number of bytes it accepted, which is subtracted until
                        // none remain.
                        numBytesRemaining -= line.write(buffer, 0, numBytesRemaining);
                        if (markers == null)
                            break;
                    }
                    continue;
                }
            } catch (Exception e) {
                reportError(messages[5] + e);
            }
            break;
        }

        // play back end, wait for drain before closing
        if (thread != null)
            line.drain();

        if (thread != null) {
            line.stop();
            line.close();
        }
        line = null;
        playing = false;
        // Passing null logs nothing and only clears the thread field.
        reportError(null);
    }

    public AudioInputStream openStream(File file) {
        // A null path or one that is not a regular file yields null without logging.
        if (file == null || !file.isFile()) {            
            return null;
        }

        try {
            this.file = file;
            return AudioSystem.getAudioInputStream(file);
        } catch (Exception e) {
            reportError(messages[6] + e);
            return null;
        }
    }

    private static String[] strings;
    /**
     * Indexes 0 to 6 hold, in order: open failure, thread name, the two parts around an
     * unsupported format, line unavailable, read failure and stream open failure.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[7];
        int count = 0;
        setStrings(new String[4]);
        // The second call starts at the index returned by the first, so together they fill the
        // seven slots in order.
        count = decode("", '\u0012', 63, decoded, count);
        decode("", '\u0017', 104, decoded, count);
        messages = decoded;
    }

    // Unmasks a run of length-prefixed strings into out, starting at index; returns the next free index.
    private static int decode(String data, int firstLength, int key, String[] out, int index) {
        int length = data.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            // Moving one position skips the length character that came before the chunk.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // Each character is XORed with the key combined with a mask from a fixed
                // seven-step cycle chosen by its position in the chunk. Applying the same XOR
                // again gives back the input.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            out[index++] = new String(chars).intern();
            if ((pos += chunkLength) >= length) {
                return index;
            }
            // The character right after a chunk gives the length of the next chunk.
            chunkLength = data.charAt(pos);
        }
    }

	public static void setStrings(String[] strings) {
		AudioStreamPlayer.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

}
