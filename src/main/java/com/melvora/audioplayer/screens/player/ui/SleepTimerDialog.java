/*
 * Lets the user set an hours-and-minutes sleep timer on the application's shared timer and shows
 * its countdown. Tick broadcasts lock the pickers and refresh the hh:mm:ss text through
 * showRunning and updateDisplay. A finish broadcast or the Stop button goes through resetTimer,
 * which unlocks the pickers and stops the timer. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so those two calls must stay paired.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.libs.numberpicker.SMLNumberPickerView;
import com.melvora.audioplayer.libs.timer.broadcast.TimerBroadcasts;

import java.util.concurrent.TimeUnit;

/**
 * Sleep timer dialog. While its view exists, it follows the application's sleep timer through
 * broadcasts, and it locks both pickers while a countdown runs.
 */
public class SleepTimerDialog extends DialogFragment {
	
	private ImageView closeButton;
	private TextView timerText;
	private TextView okButton;

	private SMLNumberPickerView hoursPicker;
	private SMLNumberPickerView minutesPicker;
	
	/**
	 * Reads ACTION and MILLIS from the broadcast extras. A finish whose MILLIS is 0 also stops
	 * playback; any other finish only resets the dialog.
	 */
	private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("Intent.database.action.CounterTimer")) {
				 Bundle extras = intent.getExtras();
				 if(extras != null){
					int action = extras.getInt("ACTION");
					long time = extras.getLong("MILLIS");
					// 1 = countdown tick, 2 = countdown finished
					if(action == 1){
						showRunning(time);
					} else if(action == 2){
						resetTimer(time == 0);
					}
				}
			}
		}
	};
	
	public static SleepTimerDialog newInstance(){
		
		return new SleepTimerDialog();
	}
	
	/**
	 * Shows the running countdown and locks the pickers.
	 */
	private void showRunning(long value) {
		okButton.setText(getString(R.string.stop));
		hoursPicker.setEnabled(false);
		hoursPicker.setAlpha(0.5f);

		minutesPicker.setEnabled(false);
		minutesPicker.setAlpha(0.5f);
		
		updateDisplay(value);
	}

	/**
	 * shouldStopService is true only for a finish broadcast carrying 0 ms; the Stop button passes
	 * false, so playback goes on after a manual stop.
	 */
	private void resetTimer(boolean shouldStopService) {
		okButton.setText(getString(R.string.start));
		timerText.setText(String.format("%02d:%02d:%02d", 0, 0, 0));

		hoursPicker.setEnabled(true);
		hoursPicker.setAlpha(1.0f);

		minutesPicker.setEnabled(true);
		minutesPicker.setAlpha(1.0f);

		// Every reset cancels the sleep timer, whether it comes from the finish broadcast or
		// from the Stop button.
		LMApplication.getApplicationInstance().getSleepTimer().stop();
		
		if ( shouldStopService ) {
			PlaybackController.getInstance().stopPlayback();
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds by subtracting the whole larger units.
	 * For example, 5,025,000 ms gives 1 hour, 83 − 60 = 23 minutes and 5025 − 4980 = 45 seconds,
	 * shown as 01:23:45. The pickers are then moved to match, but only when they differ, so during
	 * a countdown they show the remaining time.
	 */
	private void updateDisplay(long value) {
		long hour = TimeUnit.MILLISECONDS.toHours(value);
		long minute = TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value));
		long second = TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value));

		timerText.setText(String.format("%02d:%02d:%02d", hour, minute, second));

		if ( minutesPicker.getValue() != minute ) {
			minutesPicker.setValue((int)minute);
		}

		if ( hoursPicker.getValue() != hour){
			hoursPicker.setValue((int)hour);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Clears the default window background so only the inflated layout is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.dialog_sleep_timer, container, false);
		
		TimerBroadcasts.register(getContext(), timerReceiver, "Intent.database.action.CounterTimer");
		
		//find views
		closeButton = convertView.findViewById(R.id.ivClose);
		timerText = convertView.findViewById(R.id.tvTimer);
		okButton = convertView.findViewById(R.id.tvOK);
		

		hoursPicker = convertView.findViewById(R.id.npHours);
		minutesPicker = convertView.findViewById(R.id.npMinute);
		
		// Reopening the dialog during a countdown shows the remaining time and the locked pickers
		// at once, instead of waiting for the next tick.
		if(LMApplication.getApplicationInstance().getSleepTimer().isRunning()){
			showRunning(LMApplication.getApplicationInstance().getSleepTimer().getRemaining());
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button acts as Start or Stop depending on the timer's state. Stop resets
				// without ending playback. Start hands the picker values to the timer and changes
				// no views here, since showRunning runs only from a tick broadcast or when the
				// view is built.
				if(LMApplication.getApplicationInstance().getSleepTimer().isRunning()){
					resetTimer(false);
				}
				else{
					int hours = hoursPicker.getValue();
					int minutes = minutesPicker.getValue();
					
					// Picker values become milliseconds: 1 hour and 30 minutes give (3600 + 1800)
					// × 1000 = 5,400,000.
					long timeMillis = (hours * 3600 + minutes * 60) * 1000;
					LMApplication.getApplicationInstance().getSleepTimer().start(timeMillis);
				}
				
			}
		});

		return convertView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the receiver registered in onCreateView, so broadcasts no longer reach this
		// dialog's views once they are gone.
		TimerBroadcasts.unregister(getContext(), timerReceiver);
	}

}
