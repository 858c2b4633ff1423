/*
 * Shows a modal progress dialog while a worker thread reads a screen image from a USB device, then
 * leaves the result in fields for the caller. The constructor builds the UI, starts a 100 ms Swing
 * timer, creates a UsbDataReader and opens its connection. Opening the window starts the thread,
 * whose run validates the device, reads the image, sets jobDone and then posts a WINDOW_CLOSING
 * event. The closing handler stops the worker, the timer and the connection. The worker writes
 * progress, error and the screen fields, and the timer and the caller read them.
 */
package com.dorteren.pulsarpicture;

import ch.ntb.usb.USBException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

class ReadDialog extends JDialog {
	private static final long serialVersionUID = 8616984421198733189L;
	
	public static final int TIMEOUT_ERROR = 1;
	public static final int WRONG_DEVICE = 2;
	public static final int WRONG_VERSION = 3;
	public static final int WRONG_MODEL = 4;
	public static final int USER_ABORT = 5;
	public static final int DATA_CHANGED_ERROR = 6;
	
	private JPanel mainPanel = new JPanel();
	private JPanel progressPanel = new JPanel();
	private JProgressBar progressBar = new JProgressBar();
	private JPanel buttonsPanel = new JPanel();
	private JButton cancelButton = new JButton();
	
	/**
	 * Polls progress on the Swing event thread, so the worker never touches the progress bar
	 * directly.
	 */
	private Timer timer = null;
	private int progress = 0;
	/**
	 * Set by the worker only when read returns true; stays false on abort, timeout or a rejected
	 * device.
	 */
	private boolean jobDone = false;
	private ReadThread readThread = null;
	/**
	 * Zero or one of the constants above; a null product specification makes read return false
	 * without changing it.
	 */
	private int error = 0;
	/**
	 * Written on the event thread by the closing handler and polled by the worker's read loop,
	 * hence volatile.
	 */
	private volatile boolean abort = false;
	private int screenWidth, screenHeight;
	private byte[] screenData;
	
	/**
	 * Holds the stack trace text of the last open or close failure in UsbDataReader.
	 */
	private String m_strErrorMessage;
	
	public ReadDialog(Frame parent) throws HeadlessException {
		super(parent);
		// Every close, including the title bar button, goes through dialog_windowClosing, which
		// must stop the worker before the dialog hides.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {dialog_windowOpened(e);}
			public void windowClosing(WindowEvent e) {dialog_windowClosing(e);}
		});
		// Packing first gives getWidth and getHeight real values for the centering below; for
		// example, a 1920 wide screen and a 272 wide dialog put x at (1920 - 272) / 2 = 824.
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation( (int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2 );
		createTimer();
		// The connection is opened here, before the dialog is shown, so a caller can check
		// isConnectionOpened and getError before making the modal dialog visible.
		readThread = new UsbDataReader();
		readThread.openConnection();
	}
	
	private void createMainPanel() {
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(progressPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);
		createProgressPanel();
		createButtonsPanel();
	}
	
	private void createProgressPanel() {
		JPanel panel = progressPanel;
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		panel.setLayout(new BzCenterLayout());
		panel.add(progressBar);
		createProgressBar();
	}
	
	private void createProgressBar() {
		JProgressBar bar = progressBar;
		bar.setPreferredSize(new Dimension(240, 20));
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setStringPainted(true);
	}
	
	private void createButtonsPanel() {
		JPanel panel = buttonsPanel;
		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType(BzBorder.RAISED);
		EmptyBorder paddingBorder = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, paddingBorder));
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(cancelButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {button_actionPerformed(e);}
		});
	}
	
	private void button_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == cancelButton)
			cancelButton_actionPerformed(e);
	}
	
	private void cancelButton_actionPerformed(ActionEvent e) {
		error = USER_ABORT;
		closeDialog();
	}
	
	private void useLanguage() {
		setTitle(Global.getResourceText(2100));
		cancelButton.setText(Global.getResourceText(1001));
	}
	
	private void createTimer() {
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {timer_actionPerformed(e);}
		});
		timer.start();
	}
	
	/**
	 * Repaints only when the value changed, so the ten ticks a second cost nothing while progress
	 * stands still.
	 */
	private void timer_actionPerformed(ActionEvent e) {
		JProgressBar bar = progressBar;
		if(bar.getValue() != progress) {
			bar.setValue(progress);
			bar.setString("" + progress + "%");
		}
	}
	
	private void dialog_windowOpened(WindowEvent e) {
		// Any exception from start, such as one for a thread that was already started, is
		// swallowed.
		try {readThread.start();} catch(Exception ex) {}
	}
	
	private void dialog_windowClosing(WindowEvent e) {
		// Raising abort first makes the read loop leave at its next check, so the join below does
		// not wait for the whole transfer.
		abort = true;
		try {readThread.join();} catch(Exception ex) {}
		timer.stop();
		// The connection is closed only after the join, when the worker can no longer be using it.
		readThread.closeConnection();
		setVisible(false);
	}
	
	/**
	 * Posting the event, instead of calling dialog_windowClosing directly, runs the handler on the
	 * event thread; called from the worker, a direct call would join the worker to itself and
	 * block.
	 */
	private void closeDialog() {
		WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(event);
	}
	
	public boolean isConnectionOpened() {
		if(readThread != null)
			return readThread.isConnectionOpened();
		return false;
	}
	
	public boolean isJobDone() {
		return jobDone;
	}
	
	public int getError() {
		return error;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}
	
	public byte[] getScreenData() {
		return screenData;
	}
	
	/**
	 * The base versions open nothing and report no connection, so run skips read and only closes
	 * the dialog.
	 */
	private class ReadThread extends Thread {
		public void openConnection() {}
		public boolean isConnectionOpened() {return false;}
		public void closeConnection() {}
		protected boolean read() {return false;}
		
		public void run() {
			if(isConnectionOpened())
				jobDone = read();
			closeDialog();
		}
	}
	
	private class UsbReadThread extends ReadThread {
		private UsbDriverCaller.Handle handle = null;
		
		public boolean isConnectionOpened() {
			if(handle == null)
				return false;
			return handle.isValid();
		}
		
		public void openConnection() {
			if(isConnectionOpened())
				return;
			handle = Usb.open(null);
		}
		
		public void closeConnection() {
			if(isConnectionOpened())
				Usb.close(handle);
		}
		
		protected boolean read() {
			if(!Usb.recover(handle))
				return false;
			// Elements 0, 1 and 2 are taken as product id, version and model.
			int[] productSpecification = Usb.getProductSpecification(handle);
			if(productSpecification == null)
				return false;
			int productId = productSpecification[0];
			int productVersion = productSpecification[1];
			int productModel = productSpecification[2];
			switch(productId) {
				case 2:
					if(productVersion != 0x120
							&& productVersion != 0x130
							&& productVersion != 0x131
							&& productVersion != 0x135
							&& productVersion != 0x136) {
						error = WRONG_VERSION;
						return false;
					}
					// Version 0x120 accepts only model 5; versions 0x130, 0x131 and 0x135 share
					// one model list, and 0x136 uses the same list without model 0x01.
					if(productVersion == 0x120 && productModel != 5) {
						error = WRONG_MODEL;
						return false;
					}
					if(((productVersion == 0x130 || productVersion == 0x131 || productVersion == 0x135)
							&& productModel != 0x01
							&& productModel != 0x02
							&& productModel != 0x03
							&& productModel != 0x04
							&& productModel != 0x05
							&& productModel != 0x07
							&& productModel != 0x10)
							|| (productVersion == 0x136
							&& productModel != 0x02
							&& productModel != 0x03
							&& productModel != 0x04
							&& productModel != 0x05
							&& productModel != 0x07
							&& productModel != 0x10)) {
						error = WRONG_MODEL;
						return false;
					}
					break;
				// Product 49 is accepted only at version 0x130 with model 0x01 or 0x02.
				case 49:
					if(productVersion != 0x130) {
						error = WRONG_VERSION;
						return false;
					}
					if(productModel != 0x01
							&& productModel != 0x02) {
						error = WRONG_MODEL;
						return false;
					}
					break;
				default:
					error = WRONG_DEVICE;
					return false;
			}
			Integer x = Usb.getScreenWidth(handle);
			if(x == null) {
				error = TIMEOUT_ERROR;
				return false;
			}
			Integer y = Usb.getScreenHeight(handle);
			if(y == null) {
				error = TIMEOUT_ERROR;
				return false;
			}
			screenWidth = x;
			screenHeight = y;
			boolean done = false;
			// each word read from the device holds a column of 16 vertical pixels
			int[] memory = new int[screenWidth * screenHeight / 16];
			x = 0;
			y = 0;
			int index = 0;
			// A timeout or abort breaks out with done still false, yet the partial memory is still
			// converted below.
			while(!done) {
				Integer dot = Usb.getScreenDot(handle, x, y);
				if(dot == null) {
					error = TIMEOUT_ERROR;
					break;
				}
				if(abort) {
					error = USER_ABORT;
					break;
				}
				memory[index++] = dot;
				++x;
				if(x == screenWidth) {
					x = 0;
					y += 16;
				}
				if(index == memory.length)
					done = true;
				// Float division keeps the percentage exact before truncation; 2400 of 4800 words
				// gives 50.
				progress = (int)(index * 100f / memory.length);
			}
			screenData = new byte[screenWidth * screenHeight];
			for(int i = 0 ; i < screenData.length ; ++i)
				screenData[i] = 0;
			// Word i covers column i % screenWidth of band i / screenWidth, and bit j is row 16 *
			// band + j; with width 320, i = 321 and j = 3 set byte 320 * 19 + 1 = 6081 to 0xff.
			for(int i = 0 ; i < memory.length ; ++i)
				for(int j = 0 ; j < 16 ; ++j)
					if((memory[i] & (1<<j)) != 0)
						screenData[screenWidth * (16*(i / screenWidth) + j) + i % screenWidth] = (byte)0xff;
			return done;
		}
	}
	
	private class UsbDataReader extends ReadThread {
		/**
		 * Obtained when the reader is constructed, so every reader shares the one handler from
		 * getInstance.
		 */
		USBHandler m_usbHandler = USBHandler.getInstance();
		
		public boolean isConnectionOpened() {
			return m_usbHandler.isOpened();
		}
		
		public void openConnection() {
			if(isConnectionOpened())
				return;
			try {
				// On failure the connection stays closed, error becomes WRONG_DEVICE and run later
				// skips read.
				m_usbHandler.open();
			} catch (Exception e) {
				error = WRONG_DEVICE;
				final StringWriter sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				m_strErrorMessage = sw.toString();
				
				e.printStackTrace();
			}
		}
		
		public void closeConnection() {
			try {
				if(isConnectionOpened())
					m_usbHandler.close();
			} catch (USBException e) {
				error = WRONG_DEVICE;
				final StringWriter sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				m_strErrorMessage = sw.toString();
				
				e.printStackTrace();
			}
		}
		
		public boolean read() {
			if (!isConnectionOpened())
				return false;
			int[] productSpecification = m_usbHandler.getProductSpecification();
			if(productSpecification == null)
				return false;
			
			int productId = productSpecification[0];
			int productVersion = productSpecification[1];
			int productModel = productSpecification[2];
			
			switch(productId) {
				case 2:
					if(productVersion != 0x120
							&& productVersion != 0x130
							&& productVersion != 0x131
							&& productVersion != 0x135
							&& productVersion != 0x136) {
						error = WRONG_VERSION;
						return false;
					}
					if(productVersion == 0x120 && productModel != 5) {
						error = WRONG_MODEL;
						return false;
					}
					if(((productVersion == 0x130 || productVersion == 0x131 || productVersion == 0x135)
							&& productModel != 0x01
							&& productModel != 0x02
							&& productModel != 0x03
							&& productModel != 0x04
							&& productModel != 0x05
							&& productModel != 0x07
							&& productModel != 0x10)
							|| (productVersion == 0x136
							&& productModel != 0x02
							&& productModel != 0x03
							&& productModel != 0x04
							&& productModel != 0x05
							&& productModel != 0x07
							&& productModel != 0x10)) {
						error = WRONG_MODEL;
						return false;
					}
					break;
				case 49:
					if(productVersion != 0x130) {
						error = WRONG_VERSION;
						return false;
					}
					if(productModel != 0x01
							&& productModel != 0x02) {
						error = WRONG_MODEL;
						return false;
					}
					break;
				default:
					error = WRONG_DEVICE;
					return false;
			}
			
			// This reader does not ask the device for its size and always uses 320 x 240.
			screenWidth = 320;
			screenHeight = 240;
			// two bytes per pixel
			screenData = new byte[screenWidth * screenHeight * 2];
			// One row buffer of 640 bytes is reused for every row and copied into screenData at
			// the running offset.
			byte[] arbMemTmp = new byte[screenWidth * 2];
			int offset = 0;
			
			for (int i = 0; i < screenHeight; ++i) {
				if(!m_usbHandler.readScreenRow(arbMemTmp, i, arbMemTmp.length)) {
					error = TIMEOUT_ERROR;
					return false;
				}

				// The row just read is dropped on abort, and screenData stays partly filled.
				if(abort) {
					error = USER_ABORT;
					return false;
				}
				System.arraycopy(arbMemTmp, 0, screenData, offset, arbMemTmp.length);
				offset += screenWidth * 2;
				// With 153600 bytes in total, the first row gives 640 * 100 / 153600, truncated to
				// 0, and the last gives 100.
				progress = (int)(offset * 100f / screenData.length);
			}
			
			return true;
		}
	}
}
