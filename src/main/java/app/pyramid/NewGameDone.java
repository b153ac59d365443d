package app.pyramid;

import app.anim.AnimationSequence;

/**
 * Final stage of a new deal: clears the animating flag, refreshes the board and saves it.
 */
class NewGameDone implements AnimationSequence.Callback
{
	final NewGameListener listener; 
	
	NewGameDone(NewGameListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onFinished(AnimationSequence sq) 
	{
		listener.view.gameState.setAnimating(false);
		listener.view.board.onIndexChanged(listener.layout.firstIndex);
		listener.view.board.onIndexChanged(listener.layout.secondIndex);
		// Board refreshes come before saveBoardState so the saved state reflects this move's final
		// positions.
		listener.view.board.updateActive(listener.view.getControlType() == 1);
		listener.view.board.refreshContent();
		listener.view.saveBoardState();
		listener.view.refreshGameState();
        
	}

	@Override
	public void onCancelled(AnimationSequence sq) {}

}
