/*
 * Lets the user build a face by laying makeup parts over a picture, then export the result.
 * onCreate fills seven lists of drawable ids, builds two icon menus, finds the views and shows the
 * mouth list in the gallery. Picking a tool sets selectedTool and rebuilds the gallery adapter and
 * click listener; clicking a gallery item sets the matching overlay ImageView. A share menu item
 * renders the pictureView layout to a bitmap, then saves it to the media gallery, sets it as
 * wallpaper or writes a JPEG and opens a send chooser. Both menus appear as managed dialogs
 * through showDialog and onCreateDialog.
 */
package com.draderix.avatar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.draderix.avatar.ui.IconContextMenu;
import com.draderix.avatar.ui.IconContextMenu.IconContextMenuOnClickListener;
import com.draderix.avatar.ui.ImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaceActivity extends Activity {
	/**
	 * Dialog ids: each is given to its IconContextMenu, passed to showDialog and matched again in
	 * onCreateDialog.
	 */
	private final int TOOL_CONTEXT_MENU_ID = 1;
	private final int SHARE_CONTEXT_MENU_ID = 2;
	private IconContextMenu toolContextMenu = null;
	private IconContextMenu shareContextMenu = null;

	/**
	 * Tool ids 1 to 7. They are the item ids returned by the tool menu and the keys of both
	 * switches in displayMakeupObjectList.
	 */
	private final int MOUTHS_TOOL = 1;
	private final int BLUSHES_TOOL = 2;
	private final int EYES_TOOL = 3;
	private final int EYEBROWS_TOOL = 4;
	private final int EYELIDS_TOOL = 5;
	private final int EYELASHES_TOOL = 6;
	private final int EXTRAS_TOOL = 7;
	/**
	 * Share item ids. They reuse the numbers 1 to 3 of the tool ids, which is harmless because
	 * only the share menu's listener reads them.
	 */
	private final int GALLERY_PHOTO = 1;
	private final int WALLPAPER = 2;
	private final int SHARING = 3;
	/**
	 * Starts at the mouth tool, so the first gallery onCreate shows is the mouth list.
	 */
	private int selectedTool = MOUTHS_TOOL;
	private ImageButton makeupToolsBtn, shareBtn;
	private ImageView blushes, eyebrows, eyelashes, eyelids, eyes, mouth, extra;
	Gallery gallery;

	/**
	 * A gallery position is an index into these lists, because each ImageAdapter is built from the
	 * same list that the item click reads with get(position). List order is therefore display
	 * order.
	 */
	List<Integer> mouthsIds = new ArrayList<Integer>();
	List<Integer> blushesIds = new ArrayList<Integer>();
	List<Integer> extrasIds = new ArrayList<Integer>();
	List<Integer> eyebrowsIds = new ArrayList<Integer>();
	List<Integer> eyelashesIds = new ArrayList<Integer>();
	List<Integer> eyelidsIds = new ArrayList<Integer>();
	List<Integer> eyesIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // create no title
		// for this activity

		super.onCreate(savedInstanceState);
		setContentView(R.layout.face);

		// The id lists must be filled before displayMakeupObjectList at the end of onCreate builds
		// an adapter from them.
		initBlushesImageIds();
		initExtrasIds();
		initEyebrowsIds();
		initEyelashesIds();
		initEyelidsIds();
		initEyesIds();
		initMouthsImageIds();

		// The menus are only built here; each becomes a dialog when showDialog first triggers
		// onCreateDialog.
		initMakeupTools();
		initShareContextMenu();

		makeupToolsBtn = (ImageButton) findViewById(R.id.makeupTools);
		makeupToolsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMakeupTools();
			}
		});

		shareBtn = (ImageButton) findViewById(R.id.share);

		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(SHARE_CONTEXT_MENU_ID);
			}
		});

		blushes = (ImageView) findViewById(R.id.blushes);
		eyebrows = (ImageView) findViewById(R.id.eyebrows);
		eyelashes = (ImageView) findViewById(R.id.eyelashes);
		eyelids = (ImageView) findViewById(R.id.eyelids);
		eyes = (ImageView) findViewById(R.id.eyes);
		mouth = (ImageView) findViewById(R.id.mouth);
		extra = (ImageView) findViewById(R.id.extra);

		// The gallery must be assigned before displayMakeupObjectList runs, since that method
		// dereferences it.
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setMinimumHeight(100);

		displayMakeupObjectList(selectedTool);
	}

	/**
	 * All three share items capture the same bitmap first and only then branch on the chosen item.
	 */
	private void initShareContextMenu() {
		shareContextMenu = new IconContextMenu(this, SHARE_CONTEXT_MENU_ID);
		shareContextMenu.addItem(getResources(), "Gallery photo",
				R.drawable.gallery_ic, GALLERY_PHOTO);
		shareContextMenu.addItem(getResources(), "Wallpaper",
				R.drawable.wallpaper_ic, WALLPAPER);
		shareContextMenu.addItem(getResources(), "Sharing",
				R.drawable.share_ic, SHARING);

		shareContextMenu
				.setOnClickListener(new IconContextMenuOnClickListener() {
					public void onClick(int menuId) {
						FrameLayout imageLayout = (FrameLayout)findViewById(R.id.pictureView);
						// Padding is saved and zeroed so the captured bitmap has no padding
						// border. Only left and top are put back at the end; right and bottom stay
						// zero.
						int left = imageLayout.getPaddingLeft();
						int top = imageLayout.getPaddingTop();
						imageLayout.setPadding(0, 0, 0, 0); 
						imageLayout.setDrawingCacheEnabled(true);
						// The white cache background fills transparent areas, so the exported
						// image is not black or see-through where no part is drawn.
						imageLayout.setDrawingCacheBackgroundColor(Color.WHITE);
						Bitmap b = imageLayout.getDrawingCache();
						Date date = new Date();
						// The name is "Avatar" plus 14 digits: year, month, day, hour, minute and
						// second. Two exports within the same second get the same name and write
						// to the same file.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String fileName = "Avatar"
								+ sdf.format(date);

						switch (menuId) {
						case GALLERY_PHOTO:
							// saveToGallery catches its own exceptions and returns whether the
							// write succeeded.
							boolean saved = saveToGallery(b, fileName);	
							Toast.makeText(FaceActivity.this,
									saved ? "Save to gallery completed!" : "Save to gallery failed!",
									Toast.LENGTH_LONG).show();
							break;
						case WALLPAPER:
							try {
								// setWallpaper replaces the home screen wallpaper with the bitmap.
								// An IOException is only printed, and no failure toast appears.
								setWallpaper(b);
								Toast.makeText(FaceActivity.this,
										"Set wallpaper completed!",
										Toast.LENGTH_LONG).show();
							} catch (IOException e) {							
								e.printStackTrace();
							}							
							break;
						case SHARING:
							sharingAvatar(b, fileName);
							break;
						default:
							break;
						}	
						// Runs after every branch, including default. The drawing cache itself
						// stays enabled.
						imageLayout.setPadding(left, top, 0, 0);	
						imageLayout.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
					}
				});
	}

	/**
	 * Builds the tool menu. Its item ids are the tool constants, so a click can drive the gallery
	 * directly.
	 */
	private void initMakeupTools() {
		toolContextMenu = new IconContextMenu(this, TOOL_CONTEXT_MENU_ID);
		toolContextMenu.addItem(getResources(), "Mouth", R.drawable.mouth_ic,
				MOUTHS_TOOL);
		toolContextMenu.addItem(getResources(), "Blush", R.drawable.blushes_ic,
				BLUSHES_TOOL);
		toolContextMenu
				.addItem(getResources(), "Eye", R.drawable.eye_ic, EYES_TOOL);
		toolContextMenu.addItem(getResources(), "Eyebrow",
				R.drawable.eyebrow_ic, EYEBROWS_TOOL);
		toolContextMenu.addItem(getResources(), "Eyelid", R.drawable.eyelid_ic,
				EYELIDS_TOOL);
		toolContextMenu.addItem(getResources(), "Eyelash",
				R.drawable.eyelash_ic, EYELASHES_TOOL);
		toolContextMenu.addItem(getResources(), "Extra", R.drawable.extra_ic,
				EXTRAS_TOOL);

		toolContextMenu.setOnClickListener(new IconContextMenuOnClickListener() {
			public void onClick(int menuId) {
				// Each known id sets selectedTool to the same value. An unknown id leaves the tool
				// unchanged, and the list is still redisplayed.
				switch (menuId) {
				case MOUTHS_TOOL:
					selectedTool = MOUTHS_TOOL;
					break;
				case BLUSHES_TOOL:
					selectedTool = BLUSHES_TOOL;
					break;
				case EYES_TOOL:
					selectedTool = EYES_TOOL;
					break;
				case EYEBROWS_TOOL:
					selectedTool = EYEBROWS_TOOL;
					break;
				case EYELIDS_TOOL:
					selectedTool = EYELIDS_TOOL;
					break;
				case EYELASHES_TOOL:
					selectedTool = EYELASHES_TOOL;
					break;
				case EXTRAS_TOOL:
					selectedTool = EXTRAS_TOOL;
					break;
				default:
					break;
				}

				displayMakeupObjectList(selectedTool);
			}
		});
	}

	/**
	 * The parameter shadows the field and is final, so the anonymous listener keeps this call's
	 * tool. Because the adapter and listener are replaced together on every call, a click always
	 * indexes the list that is on screen.
	 */
	private void displayMakeupObjectList(final int selectedTool) {
		switch (selectedTool) {
		case MOUTHS_TOOL:
			gallery.setAdapter(new ImageAdapter(this, mouthsIds));
			break;
		case BLUSHES_TOOL:
			gallery.setAdapter(new ImageAdapter(this, blushesIds));
			break;
		case EYES_TOOL:
			gallery.setAdapter(new ImageAdapter(this, eyesIds));
			break;
		case EYEBROWS_TOOL:
			gallery.setAdapter(new ImageAdapter(this, eyebrowsIds));
			break;
		case EYELIDS_TOOL:
			gallery.setAdapter(new ImageAdapter(this, eyelidsIds));
			break;
		case EYELASHES_TOOL:
			gallery.setAdapter(new ImageAdapter(this, eyelashesIds));
			break;
		case EXTRAS_TOOL:
			gallery.setAdapter(new ImageAdapter(this, extrasIds));
			break;
		default:
			break;
		}
		// The listener is replaced even when the tool is unknown. In that case its switch does
		// nothing on click.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				switch (selectedTool) {
				case MOUTHS_TOOL:
					mouth.setImageResource(mouthsIds.get(position));
					break;
				case BLUSHES_TOOL:
					blushes.setImageResource(blushesIds.get(position));
					break;
				case EYES_TOOL:
					eyes.setImageResource(eyesIds.get(position));
					break;
				case EYEBROWS_TOOL:
					eyebrows.setImageResource(eyebrowsIds.get(position));
					break;
				case EYELIDS_TOOL:
					eyelids.setImageResource(eyelidsIds.get(position));
					break;
				case EYELASHES_TOOL:
					eyelashes.setImageResource(eyelashesIds.get(position));
					break;
				case EXTRAS_TOOL:
					extra.setImageResource(extrasIds.get(position));
					break;
				default:
					break;
				}

			}
		});
		// Highlights the second item. Every list holds at least 14 ids, so position 1 exists.
		// Selection does not fire onItemClick, so no overlay changes until the user clicks.
		gallery.setSelection(1);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 85 to the Avatar folder on external storage, then
	 * offers it to any app that accepts ACTION_SEND. The folder, name and compression steps are
	 * the same as in saveToGallery.
	 */
	private void sharingAvatar(Bitmap b, String fileName) {

		try {
			String path = Environment.getExternalStorageDirectory().toString();
			File fPath = new File(path + "/" + "Avatar");
			// The result of mkdirs is ignored. If the folder still does not exist,
			// FileOutputStream throws and the catch block shows the failure toast.
			if (!fPath.exists()) {				
				fPath.mkdirs();
			}

			File file = new File(path + "/Avatar/" + fileName + ".jpg");
			OutputStream fOut = new FileOutputStream(file);
			// The finally block closes the stream even when compress or flush throws, and the
			// exception still reaches the outer catch.
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The second setType replaces the first, so the intent goes out as image/jpeg.
			intent.setType("text/plain");
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(intent, "Sharing avatar:"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Sharing failed!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true only when the file write and the MediaStore insert both finish without an
	 * exception. The caller picks its toast from this result.
	 */
	private boolean saveToGallery(Bitmap b, String fileName) {	
		try {
			String path = Environment.getExternalStorageDirectory().toString();
			File fPath = new File(path + "/" + "Avatar");
			if (!fPath.exists())
				fPath.mkdirs();
			File file = new File(path + "/Avatar/" + fileName + ".jpg");
			OutputStream fOut = new FileOutputStream(file);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			// insertImage adds the written file to the media store, using the file name as both
			// title and description. The JPEG also stays in the Avatar folder.
			MediaStore.Images.Media.insertImage(this.getContentResolver(),
					file.getAbsolutePath(), file.getName(), file.getName());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}

	/**
	 * Managed dialogs are created once by onCreateDialog and reused on later showDialog calls.
	 */
	private void selectMakeupTools() {
		showDialog(TOOL_CONTEXT_MENU_ID);
	}

	/**
	 * Ids that are not the two menu ids are passed to the default implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == TOOL_CONTEXT_MENU_ID) {
			return toolContextMenu.createMenu("Make-up Tools");
		} else if (id == SHARE_CONTEXT_MENU_ID) {
			return shareContextMenu.createMenu("Share Avatar");
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 20 eye ids. Lists of different lengths are fine, because each gallery is sized by its own
	 * list.
	 */
	private void initEyesIds() {
		eyesIds.add(R.drawable.eyes1);
		eyesIds.add(R.drawable.eyes2);
		eyesIds.add(R.drawable.eyes3);
		eyesIds.add(R.drawable.eyes4);
		eyesIds.add(R.drawable.eyes5);
		eyesIds.add(R.drawable.eyes6);
		eyesIds.add(R.drawable.eyes7);
		eyesIds.add(R.drawable.eyes8);
		eyesIds.add(R.drawable.eyes9);
		eyesIds.add(R.drawable.eyes10);
		eyesIds.add(R.drawable.eyes11);
		eyesIds.add(R.drawable.eyes12);
		eyesIds.add(R.drawable.eyes13);
		eyesIds.add(R.drawable.eyes14);
		eyesIds.add(R.drawable.eyes15);
		eyesIds.add(R.drawable.eyes16);
		eyesIds.add(R.drawable.eyes17);
		eyesIds.add(R.drawable.eyes18);
		eyesIds.add(R.drawable.eyes19);
		eyesIds.add(R.drawable.eyes20);
	}

	/**
	 * 19 eyelid ids, shown in this order.
	 */
	private void initEyelidsIds() {
		eyelidsIds.add(R.drawable.eyelids1);
		eyelidsIds.add(R.drawable.eyelids2);
		eyelidsIds.add(R.drawable.eyelids3);
		eyelidsIds.add(R.drawable.eyelids4);
		eyelidsIds.add(R.drawable.eyelids5);
		eyelidsIds.add(R.drawable.eyelids6);
		eyelidsIds.add(R.drawable.eyelids7);
		eyelidsIds.add(R.drawable.eyelids8);
		eyelidsIds.add(R.drawable.eyelids9);
		eyelidsIds.add(R.drawable.eyelids10);
		eyelidsIds.add(R.drawable.eyelids11);
		eyelidsIds.add(R.drawable.eyelids12);
		eyelidsIds.add(R.drawable.eyelids13);
		eyelidsIds.add(R.drawable.eyelids14);
		eyelidsIds.add(R.drawable.eyelids15);
		eyelidsIds.add(R.drawable.eyelids16);
		eyelidsIds.add(R.drawable.eyelids17);
		eyelidsIds.add(R.drawable.eyelids18);
		eyelidsIds.add(R.drawable.eyelids19);
	}

	/**
	 * 20 eyelash ids, shown in this order.
	 */
	private void initEyelashesIds() {
		eyelashesIds.add(R.drawable.eyelashes1);
		eyelashesIds.add(R.drawable.eyelashes2);
		eyelashesIds.add(R.drawable.eyelashes3);
		eyelashesIds.add(R.drawable.eyelashes4);
		eyelashesIds.add(R.drawable.eyelashes5);
		eyelashesIds.add(R.drawable.eyelashes6);
		eyelashesIds.add(R.drawable.eyelashes7);
		eyelashesIds.add(R.drawable.eyelashes8);
		eyelashesIds.add(R.drawable.eyelashes9);
		eyelashesIds.add(R.drawable.eyelashes10);
		eyelashesIds.add(R.drawable.eyelashes11);
		eyelashesIds.add(R.drawable.eyelashes12);
		eyelashesIds.add(R.drawable.eyelashes13);
		eyelashesIds.add(R.drawable.eyelashes14);
		eyelashesIds.add(R.drawable.eyelashes15);
		eyelashesIds.add(R.drawable.eyelashes16);
		eyelashesIds.add(R.drawable.eyelashes17);
		eyelashesIds.add(R.drawable.eyelashes18);
		eyelashesIds.add(R.drawable.eyelashes19);
		eyelashesIds.add(R.drawable.eyelashes20);
	}

	/**
	 * 15 eyebrow ids, shown in this order.
	 */
	private void initEyebrowsIds() {
		eyebrowsIds.add(R.drawable.eyebrows1);
		eyebrowsIds.add(R.drawable.eyebrows2);
		eyebrowsIds.add(R.drawable.eyebrows3);
		eyebrowsIds.add(R.drawable.eyebrows4);
		eyebrowsIds.add(R.drawable.eyebrows5);
		eyebrowsIds.add(R.drawable.eyebrows6);
		eyebrowsIds.add(R.drawable.eyebrows7);
		eyebrowsIds.add(R.drawable.eyebrows8);
		eyebrowsIds.add(R.drawable.eyebrows9);
		eyebrowsIds.add(R.drawable.eyebrows10);
		eyebrowsIds.add(R.drawable.eyebrows11);
		eyebrowsIds.add(R.drawable.eyebrows12);
		eyebrowsIds.add(R.drawable.eyebrows13);
		eyebrowsIds.add(R.drawable.eyebrows14);
		eyebrowsIds.add(R.drawable.eyebrows15);
	}

	/**
	 * 19 extra ids, shown in this order.
	 */
	private void initExtrasIds() {
		extrasIds.add(R.drawable.extra1);
		extrasIds.add(R.drawable.extra2);
		extrasIds.add(R.drawable.extra3);
		extrasIds.add(R.drawable.extra4);
		extrasIds.add(R.drawable.extra5);
		extrasIds.add(R.drawable.extra6);
		extrasIds.add(R.drawable.extra7);
		extrasIds.add(R.drawable.extra8);
		extrasIds.add(R.drawable.extra9);
		extrasIds.add(R.drawable.extra10);
		extrasIds.add(R.drawable.extra11);
		extrasIds.add(R.drawable.extra12);
		extrasIds.add(R.drawable.extra13);
		extrasIds.add(R.drawable.extra14);
		extrasIds.add(R.drawable.extra15);
		extrasIds.add(R.drawable.extra16);
		extrasIds.add(R.drawable.extra17);
		extrasIds.add(R.drawable.extra18);
		extrasIds.add(R.drawable.extra19);
	}

	/**
	 * 14 blush ids, the shortest list. It still has a position 1 for setSelection.
	 */
	private void initBlushesImageIds() {
		blushesIds.add(R.drawable.blush1);
		blushesIds.add(R.drawable.blush2);
		blushesIds.add(R.drawable.blush3);
		blushesIds.add(R.drawable.blush4);
		blushesIds.add(R.drawable.blush5);
		blushesIds.add(R.drawable.blush6);
		blushesIds.add(R.drawable.blush7);
		blushesIds.add(R.drawable.blush8);
		blushesIds.add(R.drawable.blush9);
		blushesIds.add(R.drawable.blush10);
		blushesIds.add(R.drawable.blush11);
		blushesIds.add(R.drawable.blush12);
		blushesIds.add(R.drawable.blush13);
		blushesIds.add(R.drawable.blush14);
	}

	/**
	 * 20 mouth ids. This list is shown first because selectedTool starts at MOUTHS_TOOL.
	 */
	private void initMouthsImageIds() {
		mouthsIds.add(R.drawable.mouth1);
		mouthsIds.add(R.drawable.mouth2);
		mouthsIds.add(R.drawable.mouth3);
		mouthsIds.add(R.drawable.mouth4);
		mouthsIds.add(R.drawable.mouth5);
		mouthsIds.add(R.drawable.mouth6);
		mouthsIds.add(R.drawable.mouth7);
		mouthsIds.add(R.drawable.mouth8);
		mouthsIds.add(R.drawable.mouth9);
		mouthsIds.add(R.drawable.mouth10);
		mouthsIds.add(R.drawable.mouth11);
		mouthsIds.add(R.drawable.mouth12);
		mouthsIds.add(R.drawable.mouth13);
		mouthsIds.add(R.drawable.mouth14);
		mouthsIds.add(R.drawable.mouth15);
		mouthsIds.add(R.drawable.mouth16);
		mouthsIds.add(R.drawable.mouth17);
		mouthsIds.add(R.drawable.mouth18);
		mouthsIds.add(R.drawable.mouth19);
		mouthsIds.add(R.drawable.mouth20);
	}

	/**
	 * onPause and onResume only delegate to the superclass, and no state is saved or restored
	 * here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
