package com.cynedor.albums.ui;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.AppToolBar;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.StepSpinnerModel;
import com.cynedor.util.Duration;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class PlaybackPanel extends AppToolBar implements ActionListener
{
	protected ActionButton playButton;
	protected ActionButton stopButton;
	protected ActionButton previousButton;
	protected ActionButton nextButton;
	protected ActionButton previousDiscButton;
	protected ActionButton nextDiscButton;
	protected ActionButton pauseButton;
	protected JPanel controlPanel;
	protected ContextTextField discNumberField;
	protected ContextTextField sideField;
	protected ContextTextField trackNumberField;
	protected ContextTextField titleField;
	protected NumberSpinner timeField;
	
	protected Album[] discs;
	protected int discIndex;
	protected int discCount;
	protected boolean onLeadIn;
	protected boolean onSideA;
	protected int splitIndex;
	protected boolean pendingUpdate;
	
	protected int trackIndex;
	protected int trackCount;
	protected Timer playbackTimer;
	
    private static final String[] strings4;

    static
    {
        String[] decoded = new String[46];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\f';
        int position = -1;
        int seed = 13;
        boolean firstBlock = true;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // a chunk of at most one character is still decoded once
            do
            {
                int key;
                switch (index % 7)
                {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 77;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 101;
                    break;
                default:
                    key = 41;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (!firstBlock)
            {
                break;
            }
            // the second block starts with a chunk of five and its own seed
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0005';
            position = -1;
            seed = 64;
            firstBlock = false;
        }
        strings4 = decoded;
    }

    /**
     * Constructor for PlaybackPanel
     */
    public PlaybackPanel()
    {
        buildLayout();
    }

    private void buildLayout()
    {
        Settings settings = theme;
        String[] texts = strings4;
        boolean firstSetting = settings.getBoolean(texts[18], true);
        boolean secondSetting = theme.getBoolean(texts[43], true);
        theme.setBoolean(texts[37], true);
        theme.setBoolean(texts[35], false);
        setLayout(new FlowLayout(1, 0, 0));
        String suffix = theme.getString(texts[42], "");
        add(new LocalizedLabel(theme.getString((new StringBuilder(texts[28])).append(suffix).toString())));
        playButton = addButton(texts[15], texts[11], texts[6], texts[1], this);
        stopButton = addButton(texts[9], texts[25], texts[20], texts[45], this);
        previousButton = addButton(texts[26], texts[31], texts[0], texts[10], this);
        nextButton = addButton(texts[4], texts[19], texts[8], texts[16], this);
        previousDiscButton = addButton(texts[33], texts[29], texts[22], texts[34], this);
        nextDiscButton = addButton(texts[27], texts[23], texts[7], texts[5], this);
        controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(0, 3, 0));
        LocalizedLabel label = new LocalizedLabel(texts[40]);
        controlPanel.add(label);
        discNumberField = new ContextTextField(2);
        discNumberField.setEditable(false);
        discNumberField.setInputMode(1);
        controlPanel.add(discNumberField);
        LocalizedLabel label1 = new LocalizedLabel(texts[36]);
        label1.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        controlPanel.add(label1);
        sideField = new ContextTextField(2);
        sideField.setEditable(false);
        sideField.setInputMode(1);
        controlPanel.add(sideField);
        LocalizedLabel label2 = new LocalizedLabel(texts[14]);
        label2.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        controlPanel.add(label2);
        trackNumberField = new ContextTextField(2);
        trackNumberField.setEditable(false);
        trackNumberField.setInputMode(1);
        controlPanel.add(trackNumberField);
        LocalizedLabel label3 = new LocalizedLabel(" ");
        controlPanel.add(label3);
        titleField = new ContextTextField(20);
        titleField.setEditable(false);
        controlPanel.add(titleField);
        LocalizedLabel label4 = new LocalizedLabel(" ");
        controlPanel.add(label4);
        timeField = new NumberSpinner(new StepSpinnerModel());
        timeField.setAdjustable(false);
        controlPanel.add(timeField);
        add(controlPanel);
        pauseButton = addButton(texts[38], texts[12], texts[30], texts[44], this);
        pauseButton.setEnabled(false);
        theme.setBoolean(texts[37], firstSetting);
        theme.setBoolean(texts[35], secondSetting);
    }

    public void setDiscs(Album[] albums)
    {
        discs = albums;
        discIndex = 0;
        discCount = albums.length;
        showCurrentTrack();
    }

    private void showCurrentTrack()
    {
        trackIndex = 0;
        onLeadIn = true;
        splitIndex = 0;
        int mode = DbSession.getState();
        onSideA = true;
        pauseButton.setEnabled(false);
        Album album = discs[discIndex];
        trackCount = album.trackSize();
        if(album.getYear() > 0)
        {
            onLeadIn = false;
            splitIndex = album.getYear();
        }
        int discNumber = discIndex + 1;
        showDisc:
        {
            if(discNumber < 9)
            {
                discNumberField.setText((new StringBuilder(String.valueOf(discNumber))).toString());
                if(mode == 0)
                    break showDisc;
            }
            discNumberField.setText((new StringBuilder(String.valueOf(discNumber))).toString());
        }
        ContextTextField side = sideField;
        String[] texts = strings4;
        side.setText(texts[17]);
        trackNumberField.setText(texts[17]);
        TrackObject track = album.getTrack(trackIndex);
        if(track != null)
        {
            titleField.setText(track.getTitle());
            timeField.setValue(new Duration(track.getRunningTime()));
        }
    }

    private void refreshDisplay()
    {
        int state = DbSession.initialFlag();
        if(trackIndex < 0)
        {
            trackIndex = 0;
            return;
        }
        Album album = discs[discIndex];
        int discNumber = discIndex + 1;
        showDisc:
        {
            if(discNumber < 9)
            {
                discNumberField.setText((new StringBuilder(String.valueOf(discNumber))).toString());
                if(state != 0)
                    break showDisc;
            }
            discNumberField.setText((new StringBuilder(String.valueOf(discNumber))).toString());
        }
        if(album.getTrack(trackIndex) == null)
        {
            trackIndex = trackCount - 1;
            return;
        }
        if(onSideA)
        {
            sideField.setText(strings4[21]);
            if(state == 0)
                sideField.setText(strings4[24]);
        } else
        {
            sideField.setText(strings4[24]);
        }
        TrackObject track = album.getTrack(trackIndex);
        titleField.setText(track.getTitle());
        int runningTime = track.getRunningTime();
        int trackNumber = trackIndex + 1;
        if(!onSideA)
            trackNumber -= splitIndex;
        showTrack:
        {
            if(trackNumber < 9)
            {
                trackNumberField.setText((new StringBuilder(String.valueOf(trackNumber))).toString());
                if(state != 0)
                    break showTrack;
            }
            trackNumberField.setText((new StringBuilder(String.valueOf(trackNumber))).toString());
        }
        Duration duration = new Duration();
        duration.setTotalSeconds(runningTime);
        timeField.setValue(duration);
        pauseButton.setEnabled(false);
        pendingUpdate = false;
    }

    private void refreshTrackInfo()
    {
        int mode = DbSession.getState();
        if(trackIndex < 0)
        {
            trackIndex = 0;
            return;
        }
        Album album = discs[discIndex];
        if(album.getTrack(trackIndex) == null)
        {
            trackIndex = trackCount - 1;
            return;
        }
        if(!onLeadIn)
            if(onSideA)
            {
                if(trackIndex == splitIndex)
                {
                    trackIndex--;
                    return;
                }
            } else
            if(trackIndex == splitIndex)
            {
                trackIndex++;
                return;
            }
        TrackObject track = album.getTrack(trackIndex);
        titleField.setText(track.getTitle());
        int runningTime = track.getRunningTime();
        int trackNumber = trackIndex + 1;
        if(!onSideA)
            trackNumber -= splitIndex;
        showTrack:
        {
            if(trackNumber < 9)
            {
                trackNumberField.setText((new StringBuilder(String.valueOf(trackNumber))).toString());
                if(mode == 0)
                    break showTrack;
            }
            trackNumberField.setText((new StringBuilder(String.valueOf(trackNumber))).toString());
        }
        Duration duration = new Duration();
        duration.setTotalSeconds(runningTime);
        timeField.setValue(duration);
    }

    protected void startTimer()
    {
        cancelTimer();
        pauseButton.setEnabled(false);
        pendingUpdate = false;
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new PlaybackTask(this), 1000L, 1000L);
    }

    protected void previousTrack()
    {
        trackIndex--;
        refreshTrackInfo();
    }

    protected void nextTrack()
    {
        trackIndex++;
        refreshTrackInfo();
    }

    protected void previousDisc()
    {
        int mode = DbSession.getState();
        move:
        {
            if(onLeadIn)
            {
                discIndex--;
                trackIndex = -1;
                if(mode == 0)
                    break move;
            }
            if(onSideA)
            {
                discIndex--;
                trackIndex = -1;
                onSideA = false;
                if(mode != 0)
                {
                    trackIndex = 0;
                    onSideA = true;
                }
            } else
            {
                trackIndex = 0;
                onSideA = true;
            }
        }
        if(discIndex < 0)
        {
            discIndex = discCount - 1;
            trackIndex = -1;
            onSideA = false;
        }
        if(trackIndex == -1)
        {
            Album album = discs[discIndex];
            if(album.getYear() > 0)
            {
                onLeadIn = false;
                onSideA = false;
                splitIndex = album.getYear();
                trackIndex = splitIndex;
                if(mode != 0)
                {
                    onLeadIn = true;
                    trackIndex = 0;
                    onSideA = true;
                }
            } else
            {
                onLeadIn = true;
                trackIndex = 0;
                onSideA = true;
            }
        }
        refreshDisplay();
    }

    protected void nextDisc()
    {
        int mode = DbSession.getState();
        move:
        {
            if(onLeadIn)
            {
                discIndex++;
                trackIndex = -1;
                if(mode == 0)
                    break move;
            }
            if(onSideA)
            {
                trackIndex = splitIndex;
                onSideA = false;
                if(mode != 0)
                {
                    discIndex++;
                    trackIndex = -1;
                    onSideA = true;
                }
            } else
            {
                discIndex++;
                trackIndex = -1;
                onSideA = true;
            }
        }
        if(discIndex == discCount)
            discIndex = 0;
        if(trackIndex == -1)
        {
            Album album = discs[discIndex];
            if(album.getYear() > 0)
            {
                onLeadIn = false;
                onSideA = true;
                splitIndex = album.getYear();
                trackIndex = 0;
                if(mode != 0)
                {
                    onLeadIn = true;
                    trackIndex = 0;
                    onSideA = true;
                }
            } else
            {
                onLeadIn = true;
                trackIndex = 0;
                onSideA = true;
            }
        }
        refreshDisplay();
    }

    protected void stopPlayback()
    {
        if(playbackTimer != null)
            playbackTimer.cancel();
        pauseButton.setEnabled(false);
        pendingUpdate = false;
        showCurrentTrack();
    }

    public void cancelTimer()
    {
        if(playbackTimer != null)
            playbackTimer.cancel();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        int state = DbSession.initialFlag();
        String command = event.getActionCommand();
        if(StringUtil.isBlank(command))
            return;
        if(command.equals(strings4[13]))
        {
            startTimer();
            if(state != 0)
                return;
        }
        if(command.equals(strings4[41]))
        {
            stopPlayback();
            if(state != 0)
                return;
        }
        if(command.equals(strings4[32]))
        {
            previousTrack();
            if(state != 0)
                return;
        }
        if(command.equals(strings4[2]))
        {
            nextTrack();
            if(state != 0)
                return;
        }
        if(command.equals(strings4[39]))
        {
            previousDisc();
            if(state != 0)
                return;
        }
        if(command.equals(strings4[3]))
            nextDisc();
    }

    static void restartDisplay(PlaybackPanel panel)
    {
        panel.showCurrentTrack();
    }

}
