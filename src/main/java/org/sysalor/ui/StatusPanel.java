package org.sysalor.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows that work goes on: a block that runs across the panel while started. It listens to its
 * own resize events to fit the block to its width.
 */
public class StatusPanel extends JPanel implements ComponentListener, ActionListener
{
	private Timer timer = new Timer(40, this);
	private int position;
	private int blockWidth = 20;

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	/** One step of the animation, from the timer. */
	public void actionPerformed(ActionEvent e) {
		position = (position + 4) % Math.max(1, getWidth() + blockWidth);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.blue);
		g.fillRect(position - blockWidth, 2, blockWidth, getHeight() - 4);
	}

	public void componentResized(ComponentEvent e) {
		blockWidth = Math.max(20, getWidth() / 5);
		position = 0;
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
}
