/*
 * Runs as the first callback of the offer chain: clears busy and redraws both piles, then hands
 * off to OfferDone, through a transfer animation when sound is on or by a direct call with a null
 * sequence.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class OfferListener implements AnimationSequence.Callback
{
	final PyramidGameView view;
	final BoardLayout layout;
	
	OfferListener(PyramidGameView view, BoardLayout layout) 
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
		AnimationSequence.Callback callback = new OfferDone(this);
		
		if (view.options.soundOn) {
			view.board.animateTransfer(layout.firstIndex, layout.secondIndex, false, callback);
		} else {
			callback.onComplete(null);
		}
	}
	
	@Override 
	public void onAbort(AnimationSequence sq) {}

}
