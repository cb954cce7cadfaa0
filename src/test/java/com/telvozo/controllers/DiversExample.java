/*
 * Runs the divers dialog alone: it loads the FXML on the FX thread and gives the controller two
 * taxes and two categories. The main thread waits on a latch until the stage is hidden or loading
 * fails, then prints the result.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Example: opens the divers dialog, waits for it to close and prints its result.
 */
public class DiversExample {

	public static void main(String[] args) throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		// A one-element array lets the startup lambda hand the controller back to the main thread.
		diversController[] controller = new diversController[1];
		Platform.startup(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(DiversExample.class.getResource("/com/telvozo/views/divers.fxml"));
				Stage stage = new Stage();
				stage.setScene(new Scene(loader.load()));
				controller[0] = loader.getController();
				controller[0].init(stage, List.of(new TaxInfo("TVA 20%"), new TaxInfo("TVA 5.5%")),
						List.of(new CategoryInfo("Bar"), new CategoryInfo("Cuisine")));
				// Hiding the stage counts down the latch, so main goes on after the dialog closes.
				stage.setOnHidden(e -> closed.countDown());
				stage.show();
			} catch (Exception e) {
				e.printStackTrace();
				// Counting down on failure keeps main from waiting forever, and the controller is
				// then null.
				closed.countDown();
			}
		});
		closed.await();
		if (controller[0] != null) {
			System.out.println(Arrays.toString(controller[0].getResult()));
		}
		// System.exit ends the JavaFX toolkit threads as well, which would otherwise keep the JVM
		// running.
		System.exit(0);
	}

}
