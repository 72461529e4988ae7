/*
 * Shows a dialog with a message and a progress bar that fills over delay milliseconds, then calls
 * the callback and dismisses itself. Holding a finger on the layout pauses the fill, and a short
 * tap finishes at once. The tap and dismiss paths both cancel the animator, and the cancelled flag
 * keeps that cancel from firing the callback a second time.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ranjeets.edgeanime.R;

public class CountdownDialog extends AlertDialog {

	public CountdownDialog(Context context) {
		super(context);
	}

	public interface CompletionCallback {
		void onComplete();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void showCountdown(CharSequence message, int delay, CompletionCallback callback) {
		View dialogLayout = getLayoutInflater().inflate(R.layout.launch_dialog_layout, null);
		TextView messageTv = dialogLayout.findViewById(R.id.msg_tv);
		messageTv.setText(message);
		setView(dialogLayout);


		ProgressBar progressBar = dialogLayout.findViewById(R.id.progressbar);
		// The bar's max and the animation length both use delay, so progress counts milliseconds:
		// with delay 3000 the bar reaches 3000 after 3000 ms.
		progressBar.setMax(delay);
		final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, delay);
		animator.setDuration(delay).setInterpolator(new DecelerateInterpolator());

		animator.addListener(new Animator.AnimatorListener() {
			public boolean cancelled;

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// cancel() also ends the animator and calls onAnimationEnd, so the flag stops the
				// tap path from completing twice; isShowing skips a dialog that is already gone.
				if (!cancelled && isShowing()) {
					callback.onComplete();
					dismiss();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				cancelled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animator.start();

		dialogLayout.setOnTouchListener(new View.OnTouchListener() {
			public long downTime;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					downTime = System.currentTimeMillis();
					animator.pause();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					animator.resume();
					// A press longer than 500 ms returns true, consuming the release so no click
					// follows; a shorter tap returns false and lets onClick complete the
					// countdown.
					return (System.currentTimeMillis() - downTime) > 500;
				}
				return false;
			}
		});

		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				animator.cancel();
				callback.onComplete();
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				animator.cancel();
			}
		});
		setCanceledOnTouchOutside(false);
		create();
		show();
	}
}
