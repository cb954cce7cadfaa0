/*
 * Starts the JavaFX toolkit once and, before each test, loads divers.fxml into a new stage with
 * two taxes and two categories. Tests act on the controller on the FX thread through onFx, click
 * buttons through press, and check getResult and the stage state. Error notifications are Swing
 * windows, so notificationBecomes polls them on the event dispatch thread.
 */
package com.telvozo.controllers;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.TaxInfo;

import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Loads the real divers.fxml as the example does, and clicks its buttons on the JavaFX thread.
 */
class DiversControllerTest {

	/**
	 * TaxInfo and CategoryInfo have no equals, so the results match only these same instances.
	 */
	private static final TaxInfo TAX = new TaxInfo("TVA 20%"), OTHER_TAX = new TaxInfo("TVA 10%");

	private static final CategoryInfo BAR = new CategoryInfo("Bar"), KITCHEN = new CategoryInfo("Cuisine");

	private Stage stage;

	private diversController controller;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup may be called only once in a JVM, so it runs in a static BeforeAll, and
		// await blocks until the toolkit is up.
		Platform.startup(started::countDown);
		// Without this, closing the last stage after a test could end the toolkit, and later tests
		// could no longer run on it.
		Platform.setImplicitExit(false);
		started.await();
	}

	@BeforeEach
	void open() throws Exception {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/telvozo/views/divers.fxml"));
		onFx(() -> {
			stage = new Stage();
			try {
				stage.setScene(new Scene(loader.load()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			controller = loader.getController();
			controller.init(stage, List.of(TAX, OTHER_TAX), List.of(BAR, KITCHEN));
			stage.show();
		});
	}

	@AfterEach
	void close() throws Exception {
		onFx(() -> stage.close());
	}

	private static void onFx(Runnable work) throws Exception {
		// Wrapping the work in a FutureTask makes get wait up to ten seconds and rethrow any
		// exception from the FX thread, so a failing step fails the test.
		FutureTask<Void> task = new FutureTask<>(work, null);
		Platform.runLater(task);
		task.get(10, SECONDS);
	}

	/**
	 * Clicks the buttons through their mouse handling, so that a button taking the focus would take
	 * it from the field.
	 */
	private void press(String... keys) throws Exception {
		onFx(() -> {
			for (String key : keys) {
				// Finds the first button whose text equals the key; orElseThrow fails the click
				// when no button matches.
				Button button = stage.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
						.filter(candidate -> candidate.getText().equals(key)).findFirst().orElseThrow();
				for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
					// A press with the primary button down, then a release with it up, both aimed
					// at the button itself.
					Event.fireEvent(button, new MouseEvent(type, 1, 1, 0, 0, MouseButton.PRIMARY, 1, false, false, false,
							false, type == MouseEvent.MOUSE_PRESSED, false, false, false, false, false, null));
				}
			}
		});
	}

	/**
	 * Waits up to three seconds for a notification of the message to be showing, or gone.
	 */
	private static boolean notificationBecomes(String message, boolean showing) throws Exception {
		// 60 tries at 50 ms apart give the three-second limit.
		for (int i = 0; i < 60; i++) {
			// Assumes that a notification window's first content component is the JLabel holding
			// its message.
			FutureTask<Boolean> check = new FutureTask<>(() -> Arrays.stream(Window.getWindows())
					.anyMatch(window -> window instanceof JWindow && window.isShowing()
							&& ((JLabel) ((JWindow) window).getContentPane().getComponent(0)).getText().equals(message)));
			SwingUtilities.invokeLater(check);
			// get blocks until the event dispatch thread has run the check.
			if (check.get() == showing) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	void keypadWritesIntoTheFocusedField() throws Exception {
		onFx(() -> controller.price.requestFocus());
		// From an empty field the expected text is "1.5": the leading "." and the second "." leave
		// no mark, and "←" removes the "9".
		press(".", "1", ".", "5", "9", "←");
		onFx(() -> controller.qtt.requestFocus());
		press("2");
		assertEquals("1.5", controller.price.getText());
		assertEquals("2", controller.qtt.getText());
	}

	@Test
	void validerFillsTheResultAndCloses() throws Exception {
		onFx(() -> {
			controller.categoryCombo.getSelectionModel().select(1);
			controller.price.setText("12.5");
		});
		press("Valider");
		// Category index 1 is "Cuisine". The expected array holds the first tax, price 12.5,
		// "diver Cuisine", quantity 0.0 and true.
		assertArrayEquals(new Object[] { TAX, 12.5, "diver Cuisine", 0.0, true }, controller.getResult());
		assertFalse(stage.isShowing());
	}

	@Test
	void invalidFieldsShowAnErrorAndKeepTheDialogOpen() throws Exception {
		onFx(() -> controller.price.setText("3"));
		press("Valider");
		// The error must appear and then, after its duration, go away.
		assertTrue(notificationBecomes("Merci de preciser tous les champs.", true));
		assertTrue(notificationBecomes("Merci de preciser tous les champs.", false));

		onFx(() -> {
			controller.categoryCombo.setValue(BAR);
			controller.price.setText("");
		});
		press("Valider");
		// An empty price must also keep the dialog open.
		assertTrue(stage.isShowing());

		onFx(() -> controller.price.setText("1..5"));
		press("Valider");
		assertTrue(notificationBecomes("Prix ou quantite invalide.", true));
		// Closing without a valid Valider leaves the result at its defaults, ending in false.
		close();
		assertArrayEquals(new Object[] { null, 0.0, null, 0.0, false }, controller.getResult());
	}

}
