/*
 * Fills the achievement dialog's two lock icons, title, text and progress line from the values
 * given at construction, then shows the dialog; the box listener posts it with runOnUiThread so
 * these view changes run on the UI thread.
 */
package org.dk.banluck;

final class AchievementDialogRunnable implements Runnable {
	final AchievementSolitaire achievement;
	private final int unlocked;
	private final String text;
	private final String title;
	private final String progress;
      
	AchievementDialogRunnable(AchievementSolitaire ownerGame, int isUnlocked, String displayText, String displayTitle, String progressText) {
    	achievement = ownerGame;
    	unlocked = isUnlocked;
    	text = displayText;
    	title = displayTitle;
    	progress = progressText;
    }
	@Override
	public final void run() {
		// Only a value of 1 counts as unlocked; any other value shows the lock image on both
		// icons.
		if (unlocked == 1) {
			achievement.lockIcon.setImageResource(R.drawable.unlocked2);
			achievement.lockIcon2.setImageResource(R.drawable.unlocked2);
		} else {
			achievement.lockIcon.setImageResource(R.drawable.lock);
			achievement.lockIcon2.setImageResource(R.drawable.lock);
		}
		achievement.textView.setText(text);
		achievement.titleView.setText(title);
		achievement.progressView.setText(progress);
		achievement.achDialog.show();
	}

}
