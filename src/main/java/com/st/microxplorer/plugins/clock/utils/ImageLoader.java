/*
 * Loads images for the clock tree: small icons from class resources, and background JPEGs whose
 * path DbFinder resolves from "plugins/clock/images/" plus a name plus ".jpg". Failures are
 * reported, not thrown: loadImage prints to stderr and returns null, while the background loaders
 * log the IOException and yield null for that image.
 */
package com.st.microxplorer.plugins.clock.utils;

import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.clocktree.BackGround;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageLoader {

	/**
	 * Load clock blocks symbols
	 * 
	 * @param resourceClass
	 * @param imageName
	 * @return
	 */
	public static ImageIcon loadImage(@SuppressWarnings("rawtypes") Class resourceClass, String imageName) {
		// Try to load picture from class resources
		try {
			// Any exception while resolving or building the icon ends in the catch below, so
			// callers must handle a null result.
			return new ImageIcon(resourceClass.getResource(imageName));
		} catch (Exception ex) {
			System.err.println("Couldn't find file: " + imageName);
			return null;
		}
	}

	/**
	 * Load clock tree background image
	 * 
	 * @param mcu
	 * @return
	 */
	public BufferedImage loadBCGImage(Mcu mcu) {
		BufferedImage image = null;
		try {
			// The clock tree name of the MCU picks the file, e.g. a name "X" reads
			// "plugins/clock/images/X.jpg".
			image = ImageIO.read(new File(DbFinder.getFilePathLinkedToMcu("plugins/clock/images/" + mcu.getclockTreeName() + ".jpg")));
		} catch (IOException ex) {
			Logger.getLogger(ImageLoader.class.getName()).log(Level.SEVERE, null, ex);
		}
		return image;
	}

	/**
	 * Load clock tree extended background image(s)
	 * 
	 * @param extBackGgroundList
	 * @return
	 */
	public List<BufferedImage> loadExtBCGImage(List<BackGround> extBackGgroundList) {
		BufferedImage image = null;
		List<BufferedImage> bgExtImageList = new ArrayList<BufferedImage>();

		Iterator<BackGround> backGroundIterator = extBackGgroundList.iterator();
		while (backGroundIterator.hasNext()) {
			BackGround backGround = backGroundIterator.next();
			// Reset each pass, because a throwing read leaves the variable unassigned and the
			// previous background would otherwise be added again.
			image = null;
			try {
				image = ImageIO.read(new File(DbFinder.getFilePathLinkedToMcu("plugins/clock/images/" + backGround.getBGName() + ".jpg")));
			} catch (IOException ex) {
				Logger.getLogger(ImageLoader.class.getName()).log(Level.SEVERE, null, ex);
			}
			// Null is still added on failure, so the result keeps one entry per input background,
			// in the same order.
			bgExtImageList.add(image);
		}

		return bgExtImageList;
	}

}
