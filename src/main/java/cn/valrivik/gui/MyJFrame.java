/*
 * Shows one image from a logo container in a Swing window, rotated by −90 degrees and centred. At
 * startup the frame loads a container from a fixed path, and a file dropped on the window replaces
 * it through initLogoBin. initLogoBin tries LogoBin first and retries as LogoBinRaw when that
 * raises an IOException. Mouse clicks move curIdx, and checkIdx wraps it into range during each
 * paint. mLogo and curIdx are shared between the event handlers and paintLogoBin, which runs
 * inside the panel's paint.
 */
package cn.valrivik.gui;

import cn.valrivik.util.mtk.logo.bin.ILogoBin;
import cn.valrivik.util.mtk.logo.bin.LogoBin;
import cn.valrivik.util.mtk.logo.bin.LogoBinRaw;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

public class MyJFrame extends JFrame {
	private static final long serialVersionUID = 5229777948617867502L;
	private JPanel contentPane;
	private JLabel lblNewLabel;
	/**
	 * The container being shown; changeLogoBin replaces it and closes the previous one.
	 */
	ILogoBin mLogo;
	/**
	 * Clicks move this without bounds; checkIdx wraps it before use, so -1 becomes getNum()-1.
	 */
	int curIdx;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MyJFrame frame = new MyJFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MyJFrame() {
		setBackground(Color.LIGHT_GRAY);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		lblNewLabel = new JLabel("New label");
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setForeground(Color.ORANGE);

		// The image is drawn before super.paint so the label is painted over it, and the panel is
		// non-opaque so super.paint does not fill its background over the picture.
		contentPane = new JPanel() {
			@Override
			public void paint(Graphics g) {
				paintLogoBin(g);
				super.paint(g);
			}
		};
		contentPane.setBackground(null);
		contentPane.setOpaque(false);
		contentPane.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		contentPane.add(lblNewLabel);
		int width = 1280;
		int height = 720;
		contentPane.setSize(width, height);
		setContentPane(contentPane);
		// If this fails, the error text appears in the label and the window starts empty.
		initLogoBin("F:\\mtk\\out_obj_logo\\logo\\cmcc_lte_hd720.raw");
		this.setSize(width, height);
		DropTargetAdapter dta = new DropTargetAdapter() {
			public void drop(DropTargetDropEvent dtde) {
				try {
					dtde.getTransferable();
					// Only file lists are accepted; each file is loaded in turn, so with several
					// files the last one that loads stays shown.
					if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
						List list = (List) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
						Iterator iterator = list.iterator();
						while (iterator.hasNext()) {
							File f = (File) iterator.next();
							System.out.println("drop file:" + f);
							if (initLogoBin(String.valueOf(f))) {
								contentPane.repaint();
							}
						}
						dtde.dropComplete(true);
					} else {
						dtde.rejectDrop();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
				}
			}
		};
		new DropTarget(MyJFrame.this, DnDConstants.ACTION_COPY_OR_MOVE, dta);
		MouseInputAdapter mma = new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A click on the right half moves to the next image and a click on the left half
				// moves to the previous one.
				if (e.getX() > getWidth() / 2) {
					curIdx++;
				} else {
					curIdx--;
				}
				System.out.println("mouseClicked:" + e.getX());
				contentPane.repaint();
				super.mouseClicked(e);
			}
		};
		addMouseListener(mma);

	}

	/**
	 * Returns true only when a new container was installed. FileNotFoundException is caught before
	 * IOException because it is a subclass, so a missing file is reported without a retry. Any
	 * other IOException retries the file as LogoBinRaw, and if that also fails both exceptions are
	 * shown.
	 */
	private boolean initLogoBin(String logoBinfilePath) {
		boolean r = false;
		try {
			LogoBin logo = new LogoBin(logoBinfilePath);
			r = changeLogoBin(logo);
		} catch (FileNotFoundException e) {
			showError(logoBinfilePath, e);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				LogoBinRaw llb = new LogoBinRaw(logoBinfilePath);
				r = changeLogoBin(llb);
			} catch (Exception e1) {
				showError(logoBinfilePath, e, e1);
			}
		} catch (Exception e) {
			showError(logoBinfilePath, e);
		}
		if (r)
			lblNewLabel.setText(logoBinfilePath);
		return r;
	}

	/**
	 * The field is updated before the old container is closed. Returns false only when the same
	 * object is passed in again.
	 */
	private boolean changeLogoBin(ILogoBin newLB) {
		ILogoBin old = mLogo;
		if (old != newLB) {
			mLogo = newLB;
			if (old != null)
				old.close();
			return true;
		}
		return false;
	}

	/**
	 * Every exception is written into the label, and each non-null one prints its stack trace.
	 */
	private void showError(String path, Exception... e) {
		lblNewLabel.setText(path + ":" + Arrays.toString(e));
		if (e == null)
			return;
		for (int i = 0; i < e.length; i++) {
			if (e[i] != null)
				e[i].printStackTrace();
		}
	}

	/**
	 * Wraps curIdx at both ends: with 5 images, 5 becomes 0 and -1 becomes 4. With no container
	 * loaded it resets to 0.
	 */
	private int checkIdx() {
		if (mLogo != null) {
			int maxNum = mLogo.getNum();
			if (curIdx < 0)
				curIdx = maxNum - 1;
			else if (curIdx >= maxNum)
				curIdx = 0;
			return curIdx;
		}
		return curIdx = 0;
	}

	/**
	 * Asks the container for the pixel bytes of image curIdx. wh receives its width and height.
	 * Each four bytes are packed into one int in the buffer's byte order and used as an ARGB
	 * pixel.
	 */
	public void paintLogoBin(Graphics g) {
		System.out.println("-paint-");
		System.out.println("gr:" + g);
		ILogoBin logo = mLogo;
		if (logo != null) {
			int[] wh = new int[2];
			try {
				ByteBuffer buf = logo.getBmpPiexRaw(checkIdx(), wh, false);
				System.out.println("getBmpPiexRaw buf:" + buf);
				// One int per four bytes; rewind is needed because the returned buffer's position
				// may not be at the start.
				int[] rgbaArray = new int[buf.capacity() / 4];
				buf.rewind();
				for (int i = 0; i < rgbaArray.length; i++) {
					rgbaArray[i] = buf.getInt();
				}
				BufferedImage img = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_ARGB);
				WritableRaster wr = img.getRaster();
				wr.setDataElements(0, 0, wh[0], wh[1], rgbaArray);
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// Translate arguments are in rotated space, so the halves swap (cX from height, cY
				// from width). For a 1280x720 frame and a 720x1280 image: translate(-720, 0), so
				// image point (u, v) lands at screen (v, 720-u) and fills the window.
				g2d.rotate(Math.toRadians(-90));
				int centX = this.getWidth() / 2;
				int centY = this.getHeight() / 2;
				int cX = wh[1] / 2;
				int cY = wh[0] / 2;
				System.out.printf(" %d,%d %d,%d \n", centX, centY, cX, cY);
				g2d.translate(-wh[0] - (centX - cX), centY - cY);
				g2d.drawImage(img, 0, 0, null);
				g2d.dispose();
				lblNewLabel.setText(curIdx + "/" + mLogo.getNum() + " " + 123214214325L + " ");
				return;
			} catch (Exception e1) {
				e1.printStackTrace();
				lblNewLabel.setText(e1 + "");
			}
		}
	}
}
