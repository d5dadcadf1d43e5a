package com.cynedor.albums.ui;

import java.util.TimerTask;

import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;

public class PlaybackTask extends TimerTask {

	/*
	 * CONSTRUCTOR
	 */
	public PlaybackTask(PlaybackPanel playbackPanel) {
		super();
		player=playbackPanel;

	}

	private final PlaybackPanel player;
	
	@Override
	public void run() {
		// decrement time display
		Duration time=(Duration) player.timeField.getValue();
 		int seconds = time.totalSeconds()-1;

		AppLog.rootLog.debug(strings[4]+player.trackIndex+strings[2]+player.trackCount+strings[3]+player.splitIndex+strings[5]+seconds);
		Album album=player.discs[player.discIndex];
		/*
		 * check to see if next interval has started
		 */
		if(seconds<0){
			/*
			 * time to pick up next track
			 */
			player.trackIndex+=1;

			// get next track from album
			TrackObject track=album.getTrack(player.trackIndex);
			if(track==null) {
				// the disc is exhausted. Move on to next disc
				player.discIndex+=1;
				if(player.discIndex>=player.discCount) player.discIndex=0;

				this.cancel();
				PlaybackPanel.restartDisplay(player);
				album=player.discs[player.discIndex];

				// start this new disc
				player.onSideA=true;
				player.sideField.setText(strings[0]);
				player.pauseButton.setEnabled(true);
				player.pendingUpdate=false;
				player.trackIndex=0;
				track=album.getTrack(player.trackIndex);

			}

			// get the new track time and display name
			if(!player.onLeadIn) {

				// mark the track before the split point or the last track
				if(player.trackIndex==player.splitIndex-1||player.trackIndex==player.trackCount-1) {
					player.pendingUpdate=true;
				}

				// check to see if we've hit the flip point
				else if(player.trackIndex==player.splitIndex) {

					// break to flip the disc
					this.cancel();
					player.onSideA=false;
					player.sideField.setText(strings[1]);
					player.pauseButton.setEnabled(true);
					player.pendingUpdate=false;
				}
			} else if(player.trackIndex==player.trackCount-1) {
				// pause @ end of playlist
				player.pendingUpdate=true;
			}
			int discNo=player.discIndex+1;
			if(discNo<9) player.discNumberField.setText(""+discNo); 
			else player.discNumberField.setText(""+discNo);
			player.titleField.setText(track.getTitle());
			int trackNo=player.trackIndex+1;
			if(!player.onSideA) trackNo-=player.splitIndex;
			if(trackNo<9) player.trackNumberField.setText(""+trackNo);
			else player.trackNumberField.setText(""+trackNo);
			seconds=track.getRunningTime();
		}

		// update UI
		time.setTotalSeconds(seconds);
		player.timeField.setValue(time);

		// toggle the pause button while an update is pending
		if(player.pendingUpdate){
			if(player.pauseButton.isEnabled()) {
				player.pauseButton.setEnabled(false);
			} else {
				player.pauseButton.setEnabled(true);
			}
		}
	}

	private static final String[] strings;

	static {
		// strings are stored encoded and unpacked at class load
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int key = 5;
		int length = 2;
		int pos = 0;
		boolean lastPart = false;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 17;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < packed.length()) {
				length = packed.charAt(pos);
				pos++;
			} else if (!lastPart) {
				lastPart = true;
				packed = "";
				key = 95;
				length = 3;
				pos = 0;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
