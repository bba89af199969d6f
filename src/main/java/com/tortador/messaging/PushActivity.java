/*
 * Runs a one-to-one chat screen. The activity reads the peer's id and display name from each
 * launching intent, stores the id in the static currentUserId, which the nested fragment and
 * ImageUploadTask read, and clears the unread counts. FragmentMyList holds the message list, an
 * emoticon popup sized to the soft keyboard, and photo sending. It registers as the MessagingBus
 * listener while resumed, so incoming messages and history pages flow into its ChatAdapter.
 * Outgoing text and photo messages are added to the adapter locally as soon as they are handed to
 * the bus.
 */
package com.tortador.messaging;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortador.BaseActivity;
import com.tortador.FotoViewer;
import com.tortador.R;
import com.tortador.adapter.ChatAdapter;
import com.tortador.connection.ServerApi;
import com.tortador.database.LocalDb;
import com.tortador.emoticons.EmoticonListener;
import com.tortador.emoticons.EmoticonPagerAdapter;
import com.tortador.model.Response;
import com.tortador.model.ResponseHistory;
import com.tortador.ui.CustomNavItemClickListener;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PushActivity extends BaseActivity {

	/**
	 * Static so that code without an activity reference, such as ImageUploadTask, can read it.
	 * Each onCreate and onNewIntent overwrites it with the id from the latest intent.
	 */
	public static String currentUserId = "";
	public String currentUserName = "";
	Intent launchIntent;

	/**
	 * Registered with the base activity so that a refresh request rebuilds the options menu.
	 */
	final ActivityCallback runningActivityCallback = new ActivityCallback() {

		@Override
		public void onRefresh() {
			refreshOptionsMenu();
		}
	};

	private void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * Resets the global message count and clears unread messages for the peer. It reads the static
	 * id, so it is called only after currentUserId is set.
	 */
	public void openChatSession() {
		LocalDb.resetMessageCount();
		LocalDb.clearUnreadFor(PushActivity.currentUserId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRunningActivityClbck(runningActivityCallback);
		launchIntent = getIntent();
		PushActivity.currentUserId = launchIntent.getStringExtra("userId");
		currentUserName = launchIntent.getStringExtra("userDname");
		GlobalVariable.dataManagement.getSelectedUser().setUid(PushActivity.currentUserId);
		if (currentUserName != null) {
			getSupportActionBar().setTitle(currentUserName);
		}
		openChatSession();

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the one already added under the same tag, so adding again would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment = new FragmentMyList();
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(android.R.id.content, fragment,
					FragmentMyList.class.getName());
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// While the emoticon popup is showing, any key only dismisses it and returns false without
		// reaching super. The popup is created in the fragment's onCreateView.
		if (FragmentMyList.emoticonPopup.isShowing()) {
			FragmentMyList.emoticonPopup.dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	/**
	 * Runs when an existing instance receives a new chat intent. It repeats onCreate's setup
	 * except for adding the fragment. The fragment's onResume then reloads history for the new id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
			super.onNewIntent(intent);
			setRunningActivityClbck(runningActivityCallback);
			this.refreshOptionsMenu();
			PushActivity.currentUserId = intent.getStringExtra("userId");
			currentUserName = intent.getStringExtra("userDname");
			GlobalVariable.dataManagement.getSelectedUser().setUid(PushActivity.currentUserId);
			if (currentUserName != null) {
				getSupportActionBar().setTitle(currentUserName);
			}
			openChatSession();
	}

	/**
	 * Chat list fragment. It is also the emoticon listener for the picker pages and the push
	 * listener for MessagingBus.
	 */
	public static class FragmentMyList extends ListFragment implements
			EmoticonListener, MessagingBus.PushListener {

		/*
		 * Emoticons related features are initialized. An emoticon picker is
		 * developed by this class.
		 */

		public static PopupWindow emoticonPopup;

		private View emoticonsView;
		/**
		 * Set by the layout listener in observeKeyboard. The emoticon button reads it to choose
		 * whether to show the footer.
		 */
		boolean keyboardVisible;
		/**
		 * When shown, it takes popupHeight at the bottom of the layout, so the popup shown at the
		 * bottom sits over it.
		 */
		LinearLayout emoticonsFooter;
		Bitmap[] emoticonBitmaps;
		LinearLayout listParent;
		/**
		 * Starts at the keyboard_height dimension, then follows each measured keyboard height
		 * above 100 px.
		 */
		int popupHeight;
		private String selectedImagePath = "";
		public TextView sendingFotoText;
		Activity hostActivity;
		Context context;
		EditText chatInput;
		ServerApi connection = GlobalVariable.connectionManager;
		MessagingBus messagingBus = GlobalVariable.messagingBus;
		ChatAdapter chatAdapter;
		SwipeRefreshLayout refreshLayout;
		/**
		 * Keyboard height from the previous layout pass, used to detect the keyboard shrinking.
		 */
		int lastKeyboardHeight = 0;

		/**
		 * Updates the stored emoticonsFooter height.
		 * 
		 * @param height
		 *            - Keyboard height
		 */
		private void updateFooterHeight(int height) {
			// Heights of 100 px or less are ignored, so a closed keyboard keeps the last real
			// height for the popup and footer.
			if (height > 100) {
				popupHeight = height;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, popupHeight);
				/* TODO: Does finding footer else where yields to new height? */
				emoticonsFooter.setLayoutParams(params);
			}
		}

		final CustomNavItemClickListener itemClickListener = new CustomNavItemClickListener() {

			@Override
			public void onImageClick() {
			}

			@Override
			public void onItemClick(View view, String extraString) {
				Intent i = new Intent(getActivity(), FotoViewer.class);
				i.putExtra("imageUrl", extraString);
				// Brings an existing FotoViewer to the front instead of stacking a second one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		};

		/**
		 * Uploads the picked image on a background task.
		 * 
		 * @param imageReturnedIntent
		 */
		private void handlePickedImage(Intent imageReturnedIntent) {
			// Resolves the picked content URI to a file path through the DATA column of the first
			// row.
			Uri selectedImageUri = imageReturnedIntent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(selectedImageUri,
					filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(columnIndex);

			// scale image
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// decodes no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(selectedImagePath, options);
			// Calculate inSampleSize
			int inSampleSize = 1;
			int reqWidth = 200;
			int reqHeight = 200;
			int height = options.outHeight;
			int width = options.outWidth;

			// Doubles the sample size while both halved sides stay at least 200. Example with
			// 1000x800: 1 becomes 2 (500, 400), then 4 (250, 200), then stops at 4 because 125 is
			// below 200.
			if (height > reqHeight || width > reqWidth)
				while ((width / inSampleSize) / 2 >= reqWidth
						&& (height / inSampleSize) / 2 >= reqHeight)
					inSampleSize *= 2;
			options.inSampleSize = inSampleSize;
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			// The task gets the file path and uploads that file.
			new ImageUploadTask(this).execute(selectedImagePath);
		}

		/**
		 * Attaches the UI features with their actions.
		 * 
		 * @param view
		 */
		private void bindViews(View view) {
			chatInput = (EditText) view.findViewById(R.id.chat_content);
			// Tapping the text field hides the emoticon popup.
			chatInput.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (emoticonPopup.isShowing()) {
						emoticonPopup.dismiss();
					}
				}
			});

			Button btn_send = (Button) view.findViewById(R.id.post_button);

			btn_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Input that is empty or only whitespace sends nothing.
					if (chatInput.getText().toString().trim().length() > 0) {
						Response response = new Response();
						response.setMessage(getInputText());
						response.setUserId(PushActivity.currentUserId);
						response.setXm(messagingBus.getXm());
						response.setIsSend(true);
						response.setMethod("spm");
						messagingBus.sendMessage(response);
						// Added locally right away, without waiting for any server reply.
						chatAdapter.add(response);
						chatAdapter.notifyDataSetChanged();
						scrollToBottom();
						chatInput.setText("");

					}
				}

			});
		}

		/**
		 * Load history messages for current user from the server.
		 * 
		 * @param refresh
		 *            - force load.
		 */
		private void loadHistory(boolean refresh) {
			if (messagingBus != null) {
				// An id of 1 sends no request. An id of 0 is offset by the number of messages
				// shown; for example, 0 with 15 items requests -15.
				Long msgId = messagingBus.getMsgId(PushActivity.currentUserId, refresh);
				if (msgId != 1) {
					ResponseHistory response = new ResponseHistory();
					response.setUserId(PushActivity.currentUserId);
					response.setMethod("gmh");
					if(0 == msgId){
						msgId = msgId - chatAdapter.getCount();
						Log.w("MSGID", "MSGID is null:" + msgId + "-" + chatAdapter.getCount());
					}
					Log.w("MSGID", "MSGID:" + msgId);
					response.setMsgId(msgId);
					messagingBus.sendHistoryRequest(response);
				}
				// The spinner stops as soon as the request is sent, not when the history arrives.
				refreshLayout.setRefreshing(false);
			}
		}

		/**
		 * Load emoticon icon asset file from disk
		 * 
		 * @param filename
		 *            - the name of icon to be loaded
		 * @return compressed bitmap instance
		 */
		private Bitmap loadEmoticonBitmap(String filename) {

			AssetManager assetManager = getActivity().getAssets();

			InputStream istr = null;
			try {
				// If open fails, the exception is only printed and istr stays null.
				istr = assetManager.open("emoticons/" + filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(istr, null, null);
			try {
				if (istr != null) istr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Load all icons for emoticons
		 */
		private void loadEmoticonBitmaps() {

			// Files 1.png to 54.png go to indexes 0 to 53. onEmoticonSelected relies on index =
			// file number − 1.
			int numFiles = 54;
			emoticonBitmaps = new Bitmap[numFiles];
			for (short i = 0; i < numFiles; i++) {
				String filename = (i + 1) + ".png";
				emoticonBitmaps[i] = loadEmoticonBitmap(filename);
			}
		}

		private void observeKeyboard(final View view) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							view.getWindowVisibleDisplayFrame(r);

							int screenHeight = view.getRootView().getHeight();
							// Root height minus the bottom of the visible frame, which is the
							// pixels covered at the bottom, such as by the keyboard.
							int heightDifference = screenHeight - (r.bottom);

							// keyboard dismissed if height gets smaller
							int diff = lastKeyboardHeight - heightDifference;
							// A drop of more than 50 px counts as the keyboard closing. For
							// example, 600 then 0 gives a diff of 600 and dismisses the popup.
							if (diff > 50) {
								emoticonPopup.dismiss();
							}
							lastKeyboardHeight = heightDifference;
						
							// Only heights above 100 px count as a visible keyboard and resize the
							// footer and popup.
							if (heightDifference > 100) {
								keyboardVisible = true;
								updateFooterHeight(heightDifference);
							} else {
								keyboardVisible = false;
							}

						}
					});
		}

		/**
		 * Scroll the list to the bottom whenever a message arrives or sent.
		 */
		final void scrollToBottom() {
		
			// Posted so that the selection runs after the list has laid out the newly added rows.
			getListView().post(new Runnable() {
				@Override
				public void run() {
					getListView().setSelection(chatAdapter.getCount() - 1);
				}
			});
		}


		final void sendFotoMessage(String fotoID) {
			Log.w("PushActivity", "sending foto message:" + fotoID);
			Response response = new Response();
			// Only the closing tag is removed, so <fid>abc</fid> is sent as <fid>abc.
			response.setMessage(fotoID.replace("</fid>", ""));
			response.setUserId(PushActivity.currentUserId);
			response.setXm(messagingBus.getXm());
			response.setIsSend(true);
			response.setIsFoto(true);
			response.setMethod("spm");
			messagingBus.sendMessage(response);
			chatAdapter.add(response);
			chatAdapter.notifyDataSetChanged();
			scrollToBottom();
		}

		/**
		 * Initialize emoticon picker.
		 */
		private void setupEmoticonPopup() {
			// Must match the 54 bitmaps loaded in loadEmoticonBitmaps, because the pages use these
			// file names.
			final int numImages = 54;
			ViewPager viewPager = (ViewPager) emoticonsView
					.findViewById(R.id.emoticons_pager);
			// Keeps up to three pages on each side of the current page alive.
			viewPager.setOffscreenPageLimit(3);

			ArrayList<String> filePaths = new ArrayList<String>();
			for (short i = 1; i <= numImages; i++) {
				filePaths.add((i) + ".png");
			}
			EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(getActivity(),
					filePaths, this);

			viewPager.setAdapter(adapter);
			// Created non-focusable with the height known at this point. The emoticon button sets
			// the height again before each show.
			emoticonPopup = new PopupWindow(this.emoticonsView,
					LinearLayout.LayoutParams.MATCH_PARENT, popupHeight, false);

			TextView btnSendFoto = (TextView) emoticonsView
					.findViewById(R.id.buttonSendFoto);
			btnSendFoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openImagePicker();
				}
			});

			// Hiding the footer on every dismissal gives its space back to the list.
			emoticonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					emoticonsFooter.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Retrieve text from user input, the emoticons are <img> tags, and
		 * formatted for sending message.
		 * 
		 * @return String with emoticons and html tags.
		 */
		final String getInputText() {
			Spanned inputText = chatInput.getText();
			CharSequence imgs = Html.toHtml(inputText);
			// Html.toHtml writes image spans as <img src="…">. Removing the opening part and then,
			// after fromHtml has dropped the remaining tags, the closing quote and bracket turns
			// an emoticon with source 03.png into the plain text 03.png inside the message.
			String msg = imgs.toString().replace("<img src=\"", "");
			CharSequence outputSequence = Html.fromHtml(msg);
			String output = outputSequence.toString().replace("\">", "");
			output = output.trim();
			return output;
		}

		final void openImagePicker() {
			// The request code 1 is what onActivityResult checks for.
			int SELECT_PICTURE = 1;
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_PICTURE);
		}

		/*
		 * Chat adapter and listeners are override and implemented individually
		 */
		public void initChatAdapter() {
		
			// Every call makes a new, empty adapter. onActivityCreated and each onResume call
			// this, so earlier rows are dropped.
			ArrayList<Response> messages = new ArrayList<Response>();

			chatAdapter = new ChatAdapter(getActivity(), messages, itemClickListener);
			setListAdapter(chatAdapter);
			chatAdapter.notifyDataSetInvalidated();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}

		@Override
		public void onEmoticonSelected(final String code) {
			// Html.fromHtml calls the ImageGetter synchronously.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					Drawable d = null;
					// The image comes from the captured code, not from the source argument. For
					// example, 12.png gives the token 12 and the index 11.
					StringTokenizer tokens = new StringTokenizer(code, ".");
					String fileNumberStr = tokens.nextToken();
					int fileNumber = Integer.parseInt(fileNumberStr) - 1;
					d = new BitmapDrawable(getResources(), emoticonBitmaps[fileNumber]);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
			};

			String mCustomTag = "img";
			String source = code;
			// Codes shorter than six characters get a leading zero, so 3.png becomes 03.png and
			// 12.png stays the same. The change only affects the src text.
			if (code.length() < 6) {
				source = "0" + code;
			}

			String s = new StringBuilder().append("<").append(mCustomTag)
					.append(" src ='").append(source).append("'/>").toString();
			Spanned span = Html.fromHtml(s, imgGetter, null);
			int start = this.chatInput.getSelectionStart();
			int end = this.chatInput.getSelectionEnd();
			// Replaces the selection, or inserts at the cursor when start equals end, with only
			// the first character of span, which carries the image.
			this.chatInput.getText().replace(Math.min(start, end),
					Math.max(start, end), span, 0, 1);

		}

		@Override
		public void onActivityCreated(Bundle save) {
			super.onActivityCreated(save);
			initChatAdapter();

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				// Only requests from openImagePicker are handled, and only with RESULT_OK.
				if (requestCode == 1) {
					handlePickedImage(data);
				}
			}
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.hostActivity = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = getActivity();
		

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_push_chat, null,
					false);
			Context context = container.getContext();
			refreshLayout = (SwipeRefreshLayout) rootView
					.findViewById(R.id.swipe_container);
			// Pull-to-refresh requests history without forcing.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadHistory(false);
				}
			});
			// Implement color schemes
			refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			sendingFotoText = (TextView) rootView.findViewById(R.id.sendingFotoTxt);
			listParent = (LinearLayout) rootView.findViewById(R.id.list_parent);
			emoticonsFooter = (LinearLayout) rootView
					.findViewById(R.id.footer_for_emoticons);
			emoticonsView = inflater.inflate(R.layout.emoticons_popup, null, false);
			// Sets the initial popup and footer height until the keyboard is measured.
			int keyboardHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
			updateFooterHeight(keyboardHeight);
			ImageView emoticonsButton = (ImageView) rootView
					.findViewById(R.id.emoticons_button);
			emoticonsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!emoticonPopup.isShowing()) {
						emoticonPopup.setHeight(popupHeight);
						// The footer is shown only while the keyboard is hidden.
						if (keyboardVisible) {
							emoticonsFooter.setVisibility(View.GONE);
						} else {
							emoticonsFooter.setVisibility(View.VISIBLE);
						}

						emoticonPopup.showAtLocation(listParent, Gravity.BOTTOM, 0,
								0);
						scrollToBottom();
					} else {
						emoticonPopup.dismiss();
					}

				}
			});

			// The popup must exist before observeKeyboard and the click listeners, because both
			// call emoticonPopup.
			loadEmoticonBitmaps();
			setupEmoticonPopup();
			observeKeyboard(listParent);
			bindViews(rootView);
			return rootView;
		}

		@Override
		public void onDetach() {
			super.onDetach();

			// Removes the fragment as listener and sets the remote user to the current peer id.
			if (messagingBus != null) {
				messagingBus.setListener(null);
				messagingBus.setRemoteUser(PushActivity.currentUserId);
			}
		}

		@Override
		public void onMessage(Response response) {
			// Text messages are appended. Messages with method otc update an existing row through
			// updateItem. Any other method only scrolls.
			if ("onTextMessage".equals(response.getMethod())) {
				chatAdapter.add(response);
				chatAdapter.notifyDataSetChanged();
			} else if ("otc".equals(response.getMethod())) {
				chatAdapter.updateItem(response);
			}

			scrollToBottom();
		}

		@Override
		public void onHistory(ResponseHistory response) {
			// Inserting at 0, 1, 2, … keeps the page's order above the existing rows. For example,
			// page [a, b] onto [c] gives [a, b, c].
			int index = 0;
			for (Response message : response.getMessages()) {
				chatAdapter.insert(message, index);
				index++;
			}
			chatAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPause() {
			super.onPause();
			if (messagingBus != null) {
				messagingBus.setListener(null);
				// While paused, no listener is set and the remote user is empty.
				messagingBus.setRemoteUser("");
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// A fresh adapter, the bus registration and a forced history load happen on every
			// resume, so the list is rebuilt from the server each time.
			initChatAdapter();
			if (messagingBus != null) {
				messagingBus.setListener(this);
				messagingBus.setRemoteUser(PushActivity.currentUserId);
				chatAdapter.clear();
				loadHistory(true);
				// todo: update message count here.
			}
			chatAdapter.notifyDataSetChanged();
		}

	}
}
