/*
 * Robolectric tests drive FaceActivity as started from the launcher, through its item gallery, its
 * tools menu and its share menu. They check which gallery items appear, which picture layer gets
 * each drawable, and the files, media-store rows, wallpaper, intents and toasts that sharing
 * produces. Each test gets a fresh activity from startFromLauncher. The helpers open a menu by
 * clicking its button and taking the latest dialog.
 */
package com.draderix.avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest {
	private FaceActivity activity;
	private Gallery gallery;

	@Before
	public void startFromLauncher() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.draderix.avatar.activity");
		// This fails first if the package's launch intent does not resolve to FaceActivity, so
		// every test also checks the launcher entry.
		assertEquals(FaceActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the gallery and buttons
		// exist before any test runs.
		activity = Robolectric.buildActivity(FaceActivity.class, launch).setup().get();
		gallery = (Gallery) activity.findViewById(R.id.gallery);
	}

	/**
	 * Returns the resource id that the view's drawable was created from, as recorded by
	 * Robolectric's drawable shadow, or 0 when the view shows nothing.
	 */
	static int resId(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private ImageView layer(int id) {
		return (ImageView) activity.findViewById(id);
	}

	/**
	 * Takes whatever dialog was shown most recently, so the click must be what opened it.
	 */
	private AlertDialog openMenu(int buttonId) {
		activity.findViewById(buttonId).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The index follows the menu order checked in toolsMenuListsSevenToolsAndFillsTheGallery: 1 is
	 * Blush and 2 is Eye.
	 */
	private void chooseTool(int index) {
		shadowOf(openMenu(R.id.makeupTools)).clickOnItem(index);
	}

	@Test
	public void startShowsMouthsOnFaceWithSecondSelected() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// The mouth gallery has 20 items with position 1 selected, and item 4 draws mouth5 over
		// the face model, so position p shows mouth p+1.
		assertEquals(20, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		FrameLayout item = (FrameLayout) gallery.getAdapter().getView(4, null, gallery);
		assertEquals(R.drawable.face_model, resId((ImageView) item.getChildAt(0)));
		assertEquals(R.drawable.mouth5, resId((ImageView) item.getChildAt(1)));
		assertTrue(item.getBackground() != null);
		ViewGroup picture = (ViewGroup) activity.findViewById(R.id.pictureView);
		// No picture layer has a drawable until an item is tapped.
		for (int i = 0; i < picture.getChildCount(); i++) {
			assertNull(((ImageView) picture.getChildAt(i)).getDrawable());
		}
	}

	@Test
	public void toolsMenuListsSevenToolsAndFillsTheGallery() {
		AlertDialog menu = openMenu(R.id.makeupTools);
		assertEquals("Make-up Tools", shadowOf(menu).getTitle());
		ListAdapter items = menu.getListView().getAdapter();
		String[] names = {"Mouth", "Blush", "Eye", "Eyebrow", "Eyelid", "Eyelash", "Extra"};
		int[] counts = {20, 14, 20, 15, 19, 20, 19};
		assertEquals(7, items.getCount());
		// Each pass checks row i's text and left icon, then chooses that tool, which must refill
		// the gallery with counts[i] items and reselect position 1. For example, i = 3 expects
		// Eyebrow with 15 items.
		for (int i = 0; i < names.length; i++) {
			TextView item = (TextView) items.getView(i, null, menu.getListView());
			assertEquals(names[i], item.getText().toString());
			assertTrue(item.getCompoundDrawables()[0] != null);
			chooseTool(i);
			assertEquals(names[i], counts[i], gallery.getAdapter().getCount());
			assertEquals(1, gallery.getSelectedItemPosition());
		}
	}

	@Test
	public void backingOutOfTheToolsMenuKeepsTheTool() {
		chooseTool(1);
		Object blushes = gallery.getAdapter();
		AlertDialog menu = openMenu(R.id.makeupTools);
		// Back closes the menu without a choice, so the same adapter instance stays and taps still
		// go to the blush layer: position 2 gives blush3.
		menu.onBackPressed();
		assertFalse(menu.isShowing());
		assertSame(blushes, gallery.getAdapter());
		gallery.performItemClick(null, 2, 2);
		assertEquals(R.drawable.blush3, resId(layer(R.id.blushes)));
		assertNull(layer(R.id.mouth).getDrawable());
	}

	@Test
	public void tappingAnItemPutsItInTheToolsLayerOnly() {
		// Tap mouth position 0 (mouth1), switch to Eye, then tap position 3 (eyes4). Both layers
		// keep their drawables, so switching tools clears no layer.
		gallery.performItemClick(null, 0, 0);
		chooseTool(2);
		gallery.performItemClick(null, 3, 3);
		assertEquals(R.drawable.mouth1, resId(layer(R.id.mouth)));
		assertEquals(R.drawable.eyes4, resId(layer(R.id.eyes)));
		int[] others = {R.id.blushes, R.id.eyebrows, R.id.eyelids, R.id.eyelashes, R.id.extra};
		for (int id : others) {
			assertNull(layer(id).getDrawable());
		}
		ViewGroup picture = (ViewGroup) activity.findViewById(R.id.pictureView);
		assertSame(picture, layer(R.id.mouth).getParent());
		// All seven layers are direct children of pictureView.
		assertEquals(7, picture.getChildCount());
	}

	/**
	 * Taps the first mouth so the face is not blank, picks row `index` of the share menu, and
	 * returns the files in the Avatar folder on external storage. The result is empty when
	 * listFiles returns null because the folder is missing or is not a directory.
	 */
	private File[] share(int index) {
		gallery.performItemClick(null, 0, 0);
		AlertDialog menu = openMenu(R.id.share);
		assertEquals("Share Avatar", shadowOf(menu).getTitle());
		shadowOf(menu).clickOnItem(index);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Avatar").listFiles();
		return saved == null ? new File[0] : saved;
	}

	@Test
	public void galleryPhotoSavesTheFaceAndInsertsItIntoTheMediaStore() throws Exception {
		File[] saved = share(0);
		assertEquals(1, saved.length);
		// The name must be Avatar, then exactly 14 digits, then .jpg.
		assertTrue(saved[0].getName().matches("Avatar\\d{14}\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(activity.findViewById(R.id.pictureView).getWidth(), jpeg.getWidth());
		// OR-ing 0x0f0f0f sets the low four bits of each colour channel, so the corner pixel
		// passes when it is opaque and each channel is 0xF0 or above, which allows for JPEG loss.
		assertEquals(Color.WHITE, jpeg.getPixel(0, 0) | 0x0f0f0f);
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver())
				.getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(saved[0].getName(), insert.getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("Save to gallery completed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingFindsTheAvatarFolderAlreadyThere() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Avatar");
		// mkdirs returns true only if it created the folder, which also proves storage starts
		// without it; saving must then reuse the existing folder.
		assertTrue(folder.mkdirs());
		assertEquals(1, share(0).length);
	}

	@Test
	public void galleryPhotoSaysSoWhenTheFaceCannotBeWritten() throws Exception {
		// A plain file named Avatar takes the folder's place, so the save cannot write there and
		// must report failure in a toast.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Avatar").createNewFile());
		share(0);
		assertEquals("Save to gallery failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsSetToTheFace() {
		share(1);
		// The bitmap recorded for the system wallpaper must be as tall as pictureView.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(activity.findViewById(R.id.pictureView).getHeight(), wallpaper.getHeight());
		assertEquals("Set wallpaper completed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingSendsTheSavedJpegThroughAChooser() {
		File[] saved = share(2);
		// share(2) saves the JPEG and starts a chooser that wraps an ACTION_SEND whose stream is a
		// file URI to that saved file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Sharing avatar:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(1, saved.length);
		assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
