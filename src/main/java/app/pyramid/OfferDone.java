/*
 * Ends the offer animation chain: clears animating, redraws both piles, freezes the board for
 * control type 1, renders, saves, refreshes the game state and also refreshes the game menu.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class OfferDone implements AnimationSequence.Callback 
{
	final OfferListener listener;
	
	OfferDone(OfferListener listener)
	{
		this.listener = listener;
	}
	@Override 
	public void onComplete(AnimationSequence sq) 
	{
		listener.view.gameState.setAnimating(false);
		listener.view.board.invalidatePile(listener.layout.firstIndex);
		listener.view.board.invalidatePile(listener.layout.secondIndex);
		listener.view.board.setFrozen(listener.view.getControlType() == 1);
		listener.view.board.requestRender();
		listener.view.saveBoardState();
		listener.view.refreshGameState();
		listener.view.gameMenu.refresh();

	}
	@Override
	public void onAbort(AnimationSequence sq) {}

}
