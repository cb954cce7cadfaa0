package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows a message at once in a small undecorated window at a corner of the screen, and closes it
 * after the given duration. It may be created on any thread; the Swing work runs on the event
 * dispatch thread.
 */
public class NotifyWindow {

	private static final int MARGIN = 20;

	public NotifyWindow(JFrame frame, NotifyType type, String message, int durationMs, NPosition position) {
		SwingUtilities.invokeLater(() -> {
			JWindow window = new JWindow(frame);
			JLabel label = new JLabel(message);
			label.setOpaque(true);
			label.setBackground(type.background);
			label.setForeground(Color.WHITE);
			window.add(label);
			window.pack();
			Rectangle area = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			window.setLocation(area.x + MARGIN + position.column * (area.width - window.getWidth() - 2 * MARGIN),
					area.y + MARGIN + position.row * (area.height - window.getHeight() - 2 * MARGIN));
			window.setAlwaysOnTop(true);
			window.setVisible(true);
			Timer timer = new Timer(durationMs, e -> window.dispose());
			timer.setRepeats(false);
			timer.start();
		});
	}

}
