/*
 * Tests TextureGrid's animation legs through WrappedGL over NullGL, stepping animate in 16 ms
 * frames for at most 1000 frames. The first test stacks two legs and checks three things: the leg
 * added last runs first, nextState is handed on only when the last leg ends, and where the card
 * comes to rest. The second test checks that fixed-angle turns finish on their whole signed angle,
 * both when the move outlasts the turn and when the move cuts it short.
 */
package org.dk.ulib;

import static org.junit.Assert.*;

import org.dk.gpu.NullGL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedBoxTest {
	@Test
	public void twoLegMoveEndsAtFirstTargetAndHandsOnOnlyThen() {
		TextureGrid.useVbo = false; // as onSurfaceCreated sets it without the VBO setting
		TextureGrid card = new TextureGrid(new WrappedGL(new NullGL()), 0, 5, 1, 0);
		card.init();
		card.posX = 1f;
		card.posY = -1f;
		// a player card's flip, set up as BlackjackGame.animatePlayerCard sets it up: the leg
		// added first is the one the card ends on, the one added second runs first and turns it
		card.addAnimation(-1f, -1.5f, 1.5f, 0.00375f);
		card.currentAnim.modeZ = 5;
		card.setFixedAngleZ(-2f);
		card.addAnimation(card.posX - 0.5f, -1.5f, 1.5f, 0.00375f);
		card.currentAnim.modeX = 2;
		card.rateX = 0.3f;
		card.setFixedAngleX(145f);
		card.signX = 1;
		card.speedScale = 1.3f;
		card.nextState = 38;

		boolean turned = false;
		int handedOn = -1;
		// The loop stops when animate returns true, meaning a state was handed on, or after 1000
		// frames.
		for (int frame = 0; frame < 1000 && handedOn < 0; frame++) {
			// as BlackjackGame.animateCards takes over the state a card hands on
			if (card.animate(16)) {
				// The state is read and then cleared, so it is taken over once.
				handedOn = card.nextState;
				card.nextState = -1;
			} else if (card.animIndex == 0 && !turned) {
				// the first leg to run has just ended: no hand-on yet, the flip is done
				turned = true;
				// At the end of the first leg x has moved by -0.5, from 1 to 0.5, and the fixed X
				// angle of 145 is reached.
				assertEquals(0.5f, card.posX, 0f);
				assertEquals(145f, card.angleX, 0f);
			}
		}
		assertTrue(turned);
		assertEquals(38, handedOn);
		// The card ends on the first leg's target (-1, -1.5, 1.5) and keeps the 145 turn.
		assertEquals(-1f, card.posX, 0f);
		assertEquals(-1.5f, card.posY, 0f);
		assertEquals(1.5f, card.posZ, 0f);
		assertEquals(145f, card.angleX, 0f);
		assertTrue(card.finished);
	}

	@Test
	public void fixedTurnsEndOnTheirWholeSignedAngle() {
		TextureGrid.useVbo = false;
		TextureGrid card = new TextureGrid(new WrappedGL(new NullGL()), 0, 5, 1, 0);
		// a spin of 90 (mode 6) at twice the speed ends half-way along the move, on 90
		card.init();
		card.addAnimation(1f, 0f, 0f, 0.001f);
		card.currentAnim.modeX = 6;
		card.setFixedAngleX(90f);
		card.speedScale = 2f;
		// An empty loop body: it only steps frames until animate returns true.
		for (int frame = 0; frame < 1000 && !card.animate(16); frame++)
			;
		assertTrue(card.finished);
		assertEquals(90f, card.angleX, 0.01f);

		// a turn of 100 towards -X at half the speed is cut short by the arrival and ends on -100,
		// as a dealer card's turn (signX -1) is set up
		card.init();
		card.addAnimation(1f, 0f, 0f, 0.001f);
		card.currentAnim.modeX = 2;
		// signX -1 turns the card towards negative X, so the set angle of 100 ends as -100.
		card.signX = -1;
		card.setFixedAngleX(100f);
		card.speedScale = 0.5f;
		for (int frame = 0; frame < 1000 && !card.animate(16); frame++)
			;
		assertTrue(card.finished);
		assertEquals(-100f, card.angleX, 0f);
	}
}
