/*
 * Tests the pyramid rules directly on GameState, with no view. Each test sets up a layout, deals a
 * numbered game and drives selections and moves by pile index. Pile 0 gathers removed cards, and
 * piles 1 to 28 form the layout-0 pyramid with 22 to 28 as its bottom row. Moves left in flight
 * are closed by clearing the busy and animating flags by hand.
 */
package app.pyramid;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest
{
	/**
	 * The same game number deals the same cards, so fixed pile indexes name the same cards on
	 * every run.
	 */
	private static GameState deal(int layout, int subtype, int number)
	{
		GameState g = new GameState();
		g.setup(layout, false, true, subtype);
		g.deal(true, number);
		return g;
	}

	private static int rank(GameState g, int pile)
	{
		// Gives the rank of a pile's top card, looked up through the deck.
		return g.getDeck().getCard(g.getPiles().get(pile).topCard()).rank;
	}

	@Test
	public void onlyFreeCardsPlayAndOnlyPairsOfThirteenGo()
	{
		GameState g = deal(0, 0, 2);
		assertFalse(g.select(1));
		assertFalse(g.select(21));
		assertTrue(g.select(22));
		assertNotEquals(13, rank(g, 23) + g.getDeck().getCard(g.getHand().topCard()).rank);
		assertFalse(g.canPair(23));
		assertFalse(g.beginMove(23));
		assertFalse(g.beginMove(0));
		assertTrue(g.beginMove(25));
		// beginMove leaves the state busy and animating until the view would clear them, and the
		// next select needs both flags cleared.
		g.setBusy(false);
		g.setAnimating(false);
		assertEquals(2, g.getPiles().get(0).size());
		assertFalse(g.isFree(17));
		assertTrue(g.select(23));
		assertTrue(g.beginMove(24));
		g.setBusy(false);
		g.setAnimating(false);
		// Both cards under it are gone, so the card above them is free now.
		assertTrue(g.isFree(17));
	}

	@Test
	public void eachLayoutDealsItsCards()
	{
		GameState g = deal(1, 0, 5);
		assertEquals(17, g.getPiles().get(g.getPiles().stock).size());
		for (int c = g.getPiles().firstColumn; c < g.getPiles().count; ++c)
			assertTrue(g.isFree(c));
		g = deal(2, 0, 5);
		assertEquals(37, g.getPiles().count);
		for (int c = 29; c < 37; ++c)
			assertEquals(3, g.getPiles().get(c).size());
		assertFalse(g.draw());
	}

	@Test
	public void theRuleSettingAsksForEveryCard()
	{
		GameState g = new GameState();
		g.setup(0, true, true, 0);
		g.deal(true, 2);
		for (int i = 1; i < 29; ++i)
			g.getPiles().get(i).clear();
		assertFalse(g.isWon());
		// setup changes the clearing rule without a new deal, so the same emptied table now counts
		// as won.
		g.setup(0, false, true, 0);
		assertTrue(g.isWon());
	}

	@Test
	public void aStoredMoveInFlightIsFinishedOnRead() throws Exception
	{
		GameState g = deal(0, 0, 2);
		g.select(22);
		g.beginMove(25);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The state is written while the move is still in flight, with busy and animating still
		// set.
		g.write(new DataOutputStream(bytes));
		GameState read = new GameState();
		read.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 11);
		assertEquals(1, read.getMode());
		assertEquals(2, read.getPiles().get(0).size());
		assertEquals(1, read.progress());
		// The pair finished on read counts as one step, and undo can take it back.
		assertTrue(read.undo());
		assertEquals(1, read.getPiles().get(22).size());
		assertEquals(1, read.getPiles().get(25).size());
	}
}
