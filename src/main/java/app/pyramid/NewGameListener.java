/*
 * Runs as the first callback of the new-game chain: clears busy, redraws both layout piles, then
 * either animates a transfer between them or plays sound 2 and runs NewGameDone at once.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class NewGameListener implements AnimationSequence.Callback
{
	final PyramidGameView view;
	final BoardLayout layout;

	NewGameListener(PyramidGameView view, BoardLayout layout) 
	{
		this.view = view;
		this.layout = layout;
	}
	
	@Override
	public void onComplete(AnimationSequence sq) 
	{
		view.gameState.setBusy(false);
		view.board.invalidatePile(layout.firstIndex);
		view.board.invalidatePile(layout.secondIndex);
		
		int maxRetardation = view.gameState.getMode();
		AnimationSequence.Callback callback = new NewGameDone(this);
		// The transfer is animated only with sound on and mode 7; the direct call passes null,
		// which NewGameDone ignores.
		if (view.options.soundOn && maxRetardation == 7) {
			view.board.animateTransfer(layout.firstIndex, layout.secondIndex, false, callback);
		} else {
			view.sound.play(2);
			callback.onComplete(null);
		}
	}


	@Override
	public void onAbort(AnimationSequence sq) {}

}
