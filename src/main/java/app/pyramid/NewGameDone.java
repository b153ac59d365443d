/*
 * Runs as the last step of the new-game animation chain, either when the transfer ends or directly
 * when it is skipped: clears animating, redraws both piles, freezes the board for control type 1,
 * renders, saves and refreshes.
 */
package app.pyramid;

import app.anim.AnimationSequence;

class NewGameDone implements AnimationSequence.Callback
{
	final NewGameListener listener; 
	
	NewGameDone(NewGameListener listener)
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
        
	}

	@Override
	public void onAbort(AnimationSequence sq) {}

}
