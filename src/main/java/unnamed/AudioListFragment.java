/*
 * Shows the connected device's audio files in a three-column grid and streams a tapped item over
 * HTTP into one shared ExoPlayer. It also turns the user's selection into requests sent as
 * length-prefixed FlatBuffers frames. Rows come from DisplayApplication.sourceList into
 * displayItems, which the adapter renders; onResume reloads them and asks the device for the list
 * again, and bus code 307 reloads them later. EventBus codes drive select-all, delete,
 * add-to-playlist and transfer. Each send method builds a body table, wraps it in a frame holding
 * the device UUID and a command byte, prefixes a four-byte length and passes it to
 * FunctionActivity.nettyClient. selectMode, selectedItems and selectedFiles are shared by the bus
 * handler, the back-key listener and the adapter callbacks.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class AudioListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set only by getInstance; an instance made through the public constructor is not stored here.
	 */
	public static AudioListFragment instance = null;
	public View rootView;
	public RecyclerView recyclerView;
	public RelativeLayout noDataLayout;
	public Button uploadButton;
	/**
	 * After loading, this holds the same list object as DisplayApplication.sourceList (a cast, not
	 * a copy), so it tracks that shared list.
	 */
	public ArrayList<AudioItem> allItems;
	/**
	 * The list the adapter renders; index x in the adapter's selected map is read against this
	 * list, so both must stay in step.
	 */
	public List<AudioItem> displayItems = new ArrayList<>();
	/**
	 * Rows picked for deletion by code 504, removed from both lists by 403 and sent by 320;
	 * cleared whenever select mode ends.
	 */
	public List<AudioItem> selectedItems = new ArrayList<>();
	/**
	 * PlaylistItem copies built by codes 547 and 544 and merged into taskList by 341; cleared by
	 * 539 and by 338 with data 4.
	 */
	public List<PlaylistItem> selectedFiles = new ArrayList<>();
	public AudioListAdapter adapter;
	/**
	 * Toggled by long click and reset by the back key, onStop and code 539; it decides whether a
	 * tap selects a row or plays it.
	 */
	public boolean selectMode;
	/**
	 * One player reused by every play dialog; created in onCreateView and released and nulled in
	 * onDestroyView.
	 */
	public ExoPlayer videoPlayer;
	/**
	 * Stored by code 544 and read again by 341, so the update in 341 describes whatever playlist
	 * 544 last delivered.
	 */
	public CustomPlayListInfo PlayList;
	/**
	 * Saved in onAttach and used to build the loading and player dialogs.
	 */
	public Context context;
	/**
	 * Loading dialog shown while a deletion is pending; codes 404, 321 and 403 dismiss it, as does
	 * a send failure in 320.
	 */
	public Dialog dialog;

	// Joins two byte arrays: a followed by b
	private static byte[] concat(byte[] a, byte[] b) {
		// Puts the four-byte length header ahead of each frame; a 4-byte a and a 120-byte b give
		// 124 bytes, with b starting at index 4.
		byte[] BodyLengthBytes = new byte[a.length + b.length];
		System.arraycopy(a, 0, BodyLengthBytes, 0, a.length);
		System.arraycopy(b, 0, BodyLengthBytes, a.length, b.length);
		return BodyLengthBytes;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The first refresh builds the adapter; later ones toggle the empty-state layout and
			// push displayItems into the existing adapter.
			if (adapter == null)
				AudioListFragment.this.setupRecyclerView();
			else {
				if (displayItems.isEmpty()) {
					noDataLayout.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
				adapter.setItems(displayItems);
				adapter.refresh();
			}

		}
	};


	public AudioListFragment() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static AudioListFragment getInstance() {
		if (instance == null) {
			instance = new AudioListFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(@NonNull Context context) {
		this.context = context;
		super.onAttach(context);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_remote_file_audio, container, false);
		// Registered here and unregistered in onDestroyView, so bus events reach the fragment only
		// while its view exists.
		EventBus.getDefault().register(this);
		this.recyclerView = rootView.findViewById(R.id.fragment_remote_file_audio_recycler_view);
		this.noDataLayout = rootView.findViewById(R.id.fragment_remote_file_audio_rl_no_data);
		this.uploadButton = rootView.findViewById(R.id.btn_upload_file);
		uploadButton.setOnClickListener(this);

		// A new player per view; it must be released in onDestroyView so it does not outlive the
		// view.
		videoPlayer = new ExoPlayer.Builder(getActivity()).build();

		// The root view needs focus to receive key events; without it keyListener never sees the
		// back key.
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(keyListener);

		// Built once per view with the deletion message as its text; case 504 shows it after
		// sending the request.
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView view = dialog.findViewById(R.id.tv_loading_msg);
		view.setText(R.string.dialog_delete_content_label_text);


		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the player after release lets onPause skip it if it runs afterwards.
		EventBus.getDefault().unregister(this);
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any stream when the fragment leaves the foreground; the player is kept for reuse.
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears before loadSourceList appends, so repeated resumes don't duplicate rows. A fresh
		// adapter is then built, which drops any earlier selection, and the list is requested from
		// the device again.
		displayItems.clear();
		loadSourceList();
		this.setupRecyclerView();
		sendAudioListRequest();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();


		// Leaves select mode with the same steps as the back key, including the 511 post, so the
		// next start begins outside select mode.
		displayItems.clear();
		if (selectMode) {
			adapter.setSelectMode(false);
			selectedItems.clear();
			handler.sendEmptyMessage(0);
			EventBus.getDefault().post(new BusEvent(511));
			this.selectMode = !selectMode;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_upload_file) {
			Intent intent = new Intent(getActivity(), UploadFileActivity.class);
			this.startActivity(intent);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscribeEvent(BusEvent event) {
		// Codes arrive from other components on the main thread; cases that read adapter need
		// setupRecyclerView to have run first.
		switch (event.getCode()) {
			// Rebuilds displayItems from the shared source list.
			case 307:
				reloadItems();
				break;

			// Ends select mode and drops both selections; 403, 335 and onStop-like paths reach
			// this through a posted 539.
			case 539:
				adapter.setSelectMode(false);
				selectedItems.clear();
				selectedFiles.clear();
				handler.sendEmptyMessage(0);
				EventBus.getDefault().post(new BusEvent(511));
				selectMode = false;
				break;

			// Selects all rows, then reports 602 true at the first selected index or 602 false if
			// none; with three rows all selected it posts 602 true at x = 0.
			case 506:
				adapter.selectAll();

				HashMap<Integer, Boolean> selected = adapter.getSelectedMap();
				boolean anySelected = false;
				for (int x = 0; x < displayItems.size(); x++) {
					if (selected.get(x)) {
						EventBus.getDefault().post(new BusEvent(602, true));
						anySelected = true;
						break;
					}
				}
				if (!anySelected) {
					EventBus.getDefault().post(new BusEvent(602, false));
				}
				break;

			// Clears the selection without posting 602, unlike select-all.
			case 505:
				adapter.deselectAll();
				break;

			// Empties the shared source list and asks the device for it again, then drops the
			// pending deletion and hides the loading dialog.
			case 404: {
				DisplayApplication.sourceList.clear();
				sendAudioListRequest();
				selectedItems.clear();
				handler.sendEmptyMessage(0);
				dialog.dismiss();
				break;
			}

			// Shows a notice and hides the loading dialog; the selection is left as it was.
			case 321: {
				Toast.makeText(getActivity(), R.string.server_playing_file_label_text, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}

			// Removes each selected row from both displayItems and the shared source list,
			// matching by AudioItem equality. It then posts 539 to leave select mode.
			case 403: {
				for (int x = 0; x < selectedItems.size(); x++) {
					if (displayItems.contains(selectedItems.get(x))) {
						displayItems.remove(selectedItems.get(x));
						DisplayApplication.sourceList.remove(selectedItems.get(x));
					}
				}
				selectedItems.clear();
				handler.sendEmptyMessage(0);
				dialog.dismiss();
				EventBus.getDefault().post(new BusEvent(539));
				break;
			}

			// Gathers the checked rows and checks device space before deleting. The dispatcher is
			// refreshed first so getAvailableSize reads a current value.
			case 504: {
				HashMap<Integer, Boolean> selectedItemsId = adapter.getSelectedMap();
				for (int x = 0; x < displayItems.size(); x++) {
					if (selectedItemsId.get(x)) {
						AudioItem addItem = displayItems.get(x);
						selectedItems.add(addItem);
					}
				}

				if (selectedItems.isEmpty()) {
					Toast.makeText(getActivity(), R.string.please_select_delete_file_label_text, Toast.LENGTH_SHORT).show();
				} else {
					DisplayApplication.eventDispatcher.refresh();
					long size = DisplayApplication.eventDispatcher.getAvailableSize();

					// Aborts when less than 100 MiB (104,857,600 bytes) is available; both early
					// returns clear selectedItems so the next attempt starts empty.
					if (size < 100 * 1024 * 1024) {
						Toast.makeText(DisplayApplication.appContext, getString(R.string.box_storage_size_too_small_label_text), Toast.LENGTH_LONG).show();
						selectedItems.clear();
						return;
					}

					long deleteSize = 0;
					for (int i = 0; i < selectedItems.size(); i++)
						deleteSize += selectedItems.get(i).getSize();

					// Example: 60 MiB + 70 MiB selected against 120 MiB available gives 130 > 120,
					// so nothing is sent.
					if (deleteSize > size) {
						Toast.makeText(DisplayApplication.appContext, getString(R.string.delete_files_too_big_label_text), Toast.LENGTH_LONG).show();
						selectedItems.clear();
						return;
					}

					// The request goes out with command 6, and the dialog stays up until 404, 321
					// or 403 arrives.
					sendClientInfoRequest();
					dialog.show();
				}
				break;
			}

			// Forwards to 539 to leave select mode.
			case 335:
				EventBus.getDefault().post(new BusEvent(539));
				break;

			// Copies each checked row field by field into a PlaylistItem and sends them with the
			// list name under command 54; nothing is sent when none are checked.
			case 547: {
				String listName = (String) event.getData();
				HashMap<Integer, Boolean> selectedItemsId = adapter.getSelectedMap();
				for (int x = 0; x < displayItems.size(); x++) {
					if (selectedItemsId.get(x)) {
						PlaylistItem addItem = new PlaylistItem();
						addItem.setIndex(displayItems.get(x).getIndex());
						addItem.setKind(displayItems.get(x).getKind());
						addItem.setTitle(displayItems.get(x).getTitle());
						addItem.setModified(displayItems.get(x).getModified());
						addItem.setPath(displayItems.get(x).getPath());
						addItem.setArtist(displayItems.get(x).getArtist());
						addItem.setDuration(displayItems.get(x).getDuration());
						addItem.setSize(displayItems.get(x).getSize());
						addItem.setOffset(displayItems.get(x).getOffset());
						addItem.setAlbum(displayItems.get(x).getAlbum());
						selectedFiles.add(addItem);
					}
				}
				if (selectedFiles.isEmpty()) {
					Toast.makeText(getActivity(), getString(R.string.please_select_file_add_label_text), Toast.LENGTH_SHORT).show();
				} else {
					sendFileListRequest(listName, selectedFiles);
				}
				break;
			}

			// 4 matches the action byte that case 341 passes to sendPlayListUpdate; other values
			// leave state untouched.
			case 338: {
				if ((byte) event.getData() == 4) {
					this.selectMode = false;
					this.selectedFiles.clear();
					DisplayApplication.taskList.clear();
					handler.sendEmptyMessage(0);
				}
				break;
			}

			case 341: {
				// Each selected file is added once unless taskList already holds it. contains()
				// depends on PlaylistItem equality, which decides what counts as a duplicate.
				for (int i = 0; i < selectedFiles.size(); i++) {
					if (!DisplayApplication.taskList.contains(selectedFiles.get(i)))
						DisplayApplication.taskList.add(selectedFiles.get(i));
				}
				try {
					sendPlayListUpdate(PlayList, DisplayApplication.taskList, (byte) 4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}

			// Sends the rows gathered for deletion as a playlist under command 24; on an encoding
			// error the loading dialog is closed.
			case 320: {
				try {
					sendPlaylistItems(selectedItems);
				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				selectMode = false;
				break;
			}

			// Stores the playlist info for later use by 341, builds PlaylistItems the same way as
			// 547, and sends a transfer command for the playlist.
			case 544: {
				PlayList = ((CustomPlayListInfo) event.getData());
				HashMap<Integer, Boolean> selectedItemsId = adapter.getSelectedMap();
				for (int x = 0; x < displayItems.size(); x++) {
					if (selectedItemsId.get(x)) {
						PlaylistItem addItem = new PlaylistItem();
						addItem.setIndex(displayItems.get(x).getIndex());
						addItem.setKind(displayItems.get(x).getKind());
						addItem.setTitle(displayItems.get(x).getTitle());
						addItem.setModified(displayItems.get(x).getModified());
						addItem.setPath(displayItems.get(x).getPath());
						addItem.setArtist(displayItems.get(x).getArtist());
						addItem.setDuration(displayItems.get(x).getDuration());
						addItem.setSize(displayItems.get(x).getSize());
						addItem.setOffset(displayItems.get(x).getOffset());
						addItem.setAlbum(displayItems.get(x).getAlbum());
						selectedFiles.add(addItem);
					}
				}
				if (selectedFiles.isEmpty()) {
					Toast.makeText(getActivity(), getString(R.string.please_select_file_add_label_text), Toast.LENGTH_SHORT).show();
				} else {
					sendTransferCommand(PlayList);
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * On a back key press in select mode, exits select mode and posts 511; otherwise it finishes
	 * the host activity. Both cases consume the press. Key-up events and other keys return false.
	 */
	public View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (selectMode) {
						adapter.setSelectMode(false);
						selectedItems.clear();
						handler.sendEmptyMessage(0);
						EventBus.getDefault().post(new BusEvent(511));
						selectMode = !selectMode;
					} else {
						getActivity().finish();
					}

					return true;
				}
			}
			return false;
		}
	};

	// Encodes i big-endian into a buffer of the given length
	private static byte[] toBytes(int length, int i) {
		// ByteBuffer writes big-endian by default, and length must be at least 4 or putInt
		// overflows; length 4 and value 300 give {0, 0, 1, 44}.
		return ByteBuffer.allocate(length).putInt(i).array();
	}

	/**
	 * Sends a client-info body with type 1 under command 6, framed the same way as the other send
	 * methods.
	 */
	private void sendClientInfoRequest() {
		FlatBufferBuilder writer = new FlatBufferBuilder(1024);
		ClientInfoTable.startClientInfo(writer);
		ClientInfoTable.addType(writer, (byte) 1);
		int clientInfoOffset = ClientInfoTable.endClientInfo(writer);
		writer.finish(clientInfoOffset);

		// Created before startFrame because FlatBufferBuilder refuses to create a string while a
		// table is open.
		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		int flags = 0;
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) flags);
		FrameCodec.addCommand(writer, (byte) 6);
		FrameCodec.addBody(writer, clientInfoOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		// The frame is the last root finished, so these bytes are the frame; an 88-byte frame goes
		// out as 92 bytes beginning 0, 0, 0, 88.
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);
	}

	/**
	 * Encodes each item as a PlayItem, gathers them into a named FileList table and sends it under
	 * command 54.
	 */
	private void sendFileListRequest(String playListName, List<PlaylistItem> selectedFiles) {
		List<PlaylistItem> findFiles = new ArrayList<>();
		findFiles.addAll(selectedFiles);

		FlatBufferBuilder writer = new FlatBufferBuilder(1024);
		int nameOffset = writer.createString(playListName);
		// One slot per item, in list order; an empty list yields an empty items vector.
		int[] selectedFilesOffset = new int[findFiles.size()];
		for (int i = 0; i < findFiles.size(); i++) {

			// Every string for an item is created before startPlayItem, because strings can't be
			// built while a table is open.
			int titleOffset = writer.createString(findFiles.get(i).getTitle());
			byte kind = findFiles.get(i).getKind();
			long modified = findFiles.get(i).getModified();
			int index = findFiles.get(i).getIndex();
			int artistOffset = writer.createString(findFiles.get(i).getArtist());
			long duration = findFiles.get(i).getDuration();
			long offset = findFiles.get(i).getOffset();
			int albumOffset = writer.createString(findFiles.get(i).getAlbum());
			long size = findFiles.get(i).getSize();
			int pathOffset = writer.createString(findFiles.get(i).getPath());

			PlayItemTable.startPlayItem(writer);
			PlayItemTable.addTitle(writer, titleOffset);
			PlayItemTable.addKind(writer, kind);
			PlayItemTable.addModified(writer, modified);
			PlayItemTable.addIndex(writer, index);
			PlayItemTable.addArtist(writer, artistOffset);
			PlayItemTable.addDuration(writer, duration);
			PlayItemTable.addOffset(writer, offset);
			PlayItemTable.addAlbum(writer, albumOffset);
			PlayItemTable.addSize(writer, size);
			PlayItemTable.addPath(writer, pathOffset);

			int playItemOffset = PlayItemTable.endPlayItem(writer);
			writer.finish(playItemOffset);
			selectedFilesOffset[i] = playItemOffset;
		}
		int itemsOffset = FileListTable.createItemsVector(writer, selectedFilesOffset);

		FileListTable.startFileList(writer);
		FileListTable.addName(writer, nameOffset);
		FileListTable.addItems(writer, itemsOffset);
		int fileListOffset = FileListTable.endFileList(writer);
		writer.finish(fileListOffset);

		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		int flags = 0;
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) flags);
		FrameCodec.addCommand(writer, (byte) 54);
		FrameCodec.addBody(writer, fileListOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);
	}

	/**
	 * Encodes each AudioItem, including its cover bytes, into a Playlist table and sends it under
	 * command 24.
	 */
	private void sendPlaylistItems(List<AudioItem> selectedFiles) throws IOException {

		List<AudioItem> findFiles = new ArrayList<>();
		findFiles.addAll(selectedFiles);

		FlatBufferBuilder writer = new FlatBufferBuilder(1024);
		int[] selectedFilesOffset = new int[findFiles.size()];
		for (int i = 0; i < findFiles.size(); i++) {

			int titleOffset = writer.createString(findFiles.get(i).getTitle());
			byte kind = findFiles.get(i).getKind();
			int pathOffset = writer.createString(findFiles.get(i).getPath());
			long size = findFiles.get(i).getSize();
			int artistOffset = writer.createString(findFiles.get(i).getArtist());
			int albumOffset = writer.createString(findFiles.get(i).getAlbum());
			long duration = findFiles.get(i).getDuration();
			long offset = findFiles.get(i).getOffset();
			long modified = findFiles.get(i).getModified();
			int index = findFiles.get(i).getIndex();
			// The cover vector is built before startAudioItem for the same no-nesting rule that
			// applies to strings.
			int coverOffset = AudioItemWriter.createCover(writer, findFiles.get(i).getCover());

			AudioItemWriter.startAudioItem(writer);
			AudioItemWriter.addTitle(writer, titleOffset);
			AudioItemWriter.addKind(writer, kind);
			AudioItemWriter.addPath(writer, pathOffset);
			AudioItemWriter.addSize(writer, size);
			AudioItemWriter.addArtist(writer, artistOffset);
			AudioItemWriter.addAlbum(writer, albumOffset);
			AudioItemWriter.addDuration(writer, duration);
			AudioItemWriter.addOffset(writer, offset);
			AudioItemWriter.addDuration(writer, duration);
			AudioItemWriter.addModified(writer, modified);
			AudioItemWriter.addIndex(writer, index);
			AudioItemWriter.addCover(writer, coverOffset);

			int playItemOffset = AudioItemWriter.endAudioItem(writer);
			writer.finish(playItemOffset);
			selectedFilesOffset[i] = playItemOffset;
		}
		int itemsOffset = PlaylistTable.createItemsVector(writer, selectedFilesOffset);

		PlaylistTable.startPlaylist(writer);
		PlaylistTable.addItems(writer, itemsOffset);
		int fileListOffset = PlaylistTable.endPlaylist(writer);
		writer.finish(fileListOffset);

		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		int flags = 0;
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) flags);
		FrameCodec.addCommand(writer, (byte) 24);
		FrameCodec.addBody(writer, fileListOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);

	}

	/**
	 * Sends only the playlist's id, name and size inside a TransferCommand table under command 64.
	 */
	public final void sendTransferCommand(CustomPlayListInfo FileInfo) {
		FlatBufferBuilder writer = new FlatBufferBuilder(1024);

		int f_id = FileInfo.getId();
		int f_nameOffset = writer.createString(FileInfo.getName());
		long f_size = FileInfo.getSize();

		FileInfoTable.startFileInfo(writer);
		FileInfoTable.addId(writer, f_id);
		FileInfoTable.addName(writer, f_nameOffset);
		FileInfoTable.addSize(writer, f_size);

		int fileInfoOffset = FileInfoTable.endFileInfo(writer);

		// The FileInfo offset is finished first, then embedded as the TransferCommand's file
		// field.
		writer.finish(fileInfoOffset);

		TransferCommandTable.startTransferCommand(writer);

		TransferCommandTable.addFile(writer, fileInfoOffset);

		int transferCommandOffset = TransferCommandTable.endTransferCommand(writer);

		writer.finish(transferCommandOffset);

		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		int flags = 0;
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) flags);
		FrameCodec.addCommand(writer, (byte) 64);
		FrameCodec.addBody(writer, transferCommandOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);

	}

	/**
	 * Asks the device for its audio list with type 1, page 0 and limit 0 under command 18; the
	 * reply is handled outside this fragment.
	 */
	private void sendAudioListRequest() {
		FlatBufferBuilder writer = new FlatBufferBuilder(1024);
		AudioListRequest.startAudioList(writer);
		int typeOffset = 1;
		AudioListRequest.addType(writer, (byte) typeOffset);
		AudioListRequest.addPage(writer, 0);
		AudioListRequest.addLimit(writer, 0);
		int ClientInfoRequestOffset = AudioListRequest.endAudioList(writer);
		writer.finish(ClientInfoRequestOffset);

		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		int flags = 0;
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) flags);
		FrameCodec.addCommand(writer, (byte) 18);
		FrameCodec.addBody(writer, ClientInfoRequestOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);
	}

	/**
	 * Sends the full playlist record (twelve FileInfo fields), its tracks and the action byte
	 * under command 58; case 341 passes 4 as the action.
	 */
	private void sendPlayListUpdate(CustomPlayListInfo updateFile, List<PlaylistItem> selectedFiles, byte flag) throws IOException {
		List<PlaylistItem> findFiles = new ArrayList<>();
		findFiles.addAll(selectedFiles);

		FlatBufferBuilder writer = new FlatBufferBuilder(1024);

		int f_id = updateFile.getId();
		int f_nameOffset = writer.createString(updateFile.getName());
		long f_size = updateFile.getSize();
		int f_count = updateFile.getCount();
		byte f_kind = updateFile.getKind();
		int f_parentId = updateFile.getParentId();
		long f_modified = updateFile.getModified();
		long f_accessed = updateFile.getAccessed();
		int f_pathOffset = writer.createString(updateFile.getPath());
		byte f_flag = updateFile.getFlag();
		int f_mimeOffset = writer.createString(updateFile.getMime());
		byte f_state = updateFile.getState();

		FileInfoTable.startFileInfo(writer);
		FileInfoTable.addId(writer, f_id);
		FileInfoTable.addName(writer, f_nameOffset);
		FileInfoTable.addSize(writer, f_size);
		FileInfoTable.addCount(writer, f_count);
		FileInfoTable.addKind(writer, f_kind);
		FileInfoTable.addParentId(writer, f_parentId);
		FileInfoTable.addModified(writer, f_modified);
		FileInfoTable.addAccessed(writer, f_accessed);
		FileInfoTable.addPath(writer, f_pathOffset);
		FileInfoTable.addFlag(writer, f_flag);
		FileInfoTable.addMime(writer, f_mimeOffset);
		FileInfoTable.addState(writer, f_state);

		int fileInfoOffset = FileInfoTable.endFileInfo(writer);
		writer.finish(fileInfoOffset);
		// Track offsets are gathered after the FileInfo table is closed, then turned into the
		// tracks vector in list order.
		int[] selectedFilesOffset = new int[findFiles.size()];
		Log.e("RemoteFileAudioFragment", findFiles.size() + "");
		for (int i = 0; i < findFiles.size(); i++) {

			int titleOffset = writer.createString(findFiles.get(i).getTitle());
			byte kind = findFiles.get(i).getKind();
			long modified = findFiles.get(i).getModified();
			int index = findFiles.get(i).getIndex();
			int artistOffset = writer.createString(findFiles.get(i).getArtist());
			long duration = findFiles.get(i).getDuration();
			long offset = findFiles.get(i).getOffset();
			int albumOffset = writer.createString(findFiles.get(i).getAlbum());
			long size = findFiles.get(i).getSize();
			int pathOffset = writer.createString(findFiles.get(i).getPath());

			PlayItemTable.startPlayItem(writer);
			PlayItemTable.addTitle(writer, titleOffset);
			PlayItemTable.addKind(writer, kind);
			PlayItemTable.addModified(writer, modified);
			PlayItemTable.addIndex(writer, index);
			PlayItemTable.addArtist(writer, artistOffset);
			PlayItemTable.addDuration(writer, duration);
			PlayItemTable.addOffset(writer, offset);
			PlayItemTable.addAlbum(writer, albumOffset);
			PlayItemTable.addSize(writer, size);
			PlayItemTable.addPath(writer, pathOffset);

			int playItemOffset = PlayItemTable.endPlayItem(writer);
			writer.finish(playItemOffset);
			selectedFilesOffset[i] = playItemOffset;
		}
		int itemsOffset = FileListTable.createTracksVector(writer, selectedFilesOffset);

		PlayListUpdateEncoder.startUpdate(writer);
		PlayListUpdateEncoder.addAction(writer, flag);
		PlayListUpdateEncoder.addFileInfo(writer, fileInfoOffset);
		PlayListUpdateEncoder.addTracks(writer, itemsOffset);
		int fileListOffset = PlayListUpdateEncoder.endUpdate(writer);
		writer.finish(fileListOffset);

		int sessionIdOffset = writer.createString(DisplayApplication.deviceUuid);
		FrameCodec.startFrame(writer);
		FrameCodec.addSessionId(writer, sessionIdOffset);
		FrameCodec.addFlags(writer, (byte) 0);
		FrameCodec.addCommand(writer, (byte) 58);
		FrameCodec.addBody(writer, fileListOffset);
		int offset = FrameCodec.endFrame(writer);
		writer.finish(offset);
		byte[] message = writer.sizedByteArray();
		byte[] bytes = toBytes(4, message.length);
		byte[] bytesMsg = concat(bytes, message);
		FunctionActivity.nettyClient.send(bytesMsg);
	}

	/**
	 * Appends the shared list to displayItems, so callers clear it first, as onResume does. It
	 * needs the views from onCreateView and posts a refresh only when there are rows.
	 */
	private void loadSourceList() {

		allItems = new ArrayList<AudioItem>();
		this.allItems = (ArrayList<AudioItem>) DisplayApplication.sourceList;
		displayItems.addAll(allItems);

		if (displayItems.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Unlike loadSourceList, this clears displayItems itself, so it can run at any time a bus
	 * event asks.
	 */
	private void reloadItems() {
		allItems = new ArrayList<>();
		this.allItems = (ArrayList<AudioItem>) DisplayApplication.sourceList;
		Log.w("RemoteFileAudioFragment", "size:" + allItems.size());

		displayItems.clear();
		displayItems.addAll(allItems);

		if (displayItems.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Builds a fresh adapter over displayItems each time it is called; it runs from onResume and
	 * from the handler when no adapter exists.
	 */
	private void setupRecyclerView() {
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(gridLayoutManager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


		adapter = new AudioListAdapter(getActivity(), displayItems);
		adapter.setItemListener(new AudioListAdapter.ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				// In select mode a tap reports two flags. 602 says whether any row is selected;
				// 604 true says some row is not selected, and 604 false says all are. With
				// selections {true, false, false} it posts 602 true, then 604 true at x = 1.
				if (selectMode) {
					HashMap<Integer, Boolean> selected = adapter.getSelectedMap();
					boolean anySelected = false;
					for (int x = 0; x < displayItems.size(); x++) {
						if (selected.get(x)) {
							EventBus.getDefault().post(new BusEvent(602, true));
							anySelected = true;
							break;
						}
					}
					if (!anySelected) {
						EventBus.getDefault().post(new BusEvent(602, false));
					}

					adapter.getSelectedMap();
					for (int x = 0; x < displayItems.size(); x++) {
						if (!selected.get(x)) {
							EventBus.getDefault().post(new BusEvent(604, true));
							return;
						}
					}
					EventBus.getDefault().post(new BusEvent(604, false));

				} else {
					// Outside select mode a tap streams the row's file from the connected device
					// on port 1995 under /Audio/, with the path encoded by
					// FileExtensions.encodeName.
					Dialog d = new Dialog(context, R.style.DialogMediaPlayerStyle);
					View v = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
					PlayerView simpleExoPlayerView;
					simpleExoPlayerView = v.findViewById(R.id.simpleExoPlayerView);
					simpleExoPlayerView.setPlayer(videoPlayer);
					DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "QuickShare"), null);
					MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse("http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/" + FileExtensions.encodeName(displayItems.get(position).getPath()))));
					videoPlayer.prepare(mediaSource);
					videoPlayer.setPlayWhenReady(true);
					d.setContentView(v);
					d.setCanceledOnTouchOutside(true);
					d.setCancelable(true);
					// Cancelling or pressing back only stops the shared player, so the next dialog
					// can prepare a new source on it.
					d.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							videoPlayer.stop();
						}
					});
					d.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								videoPlayer.stop();
								dialogInterface.dismiss();
								return true;
							}
							return false;
						}
					});
					d.show();
				}
			}

			@Override
			public void onItemLongClick(View view, int position) throws IOException {
				if (!selectMode) {
					adapter.setSelectMode(true);
					selectedItems.clear();
					handler.sendEmptyMessage(0);
					EventBus.getDefault().post(new BusEvent(510));
				} else {
					adapter.setSelectMode(false);
					selectedItems.clear();
					handler.sendEmptyMessage(0);
					EventBus.getDefault().post(new BusEvent(511));
				}
				selectMode = !selectMode;
			}

			@Override
			public void onCheckClick(View view, int position) {
				if (selectMode) {
					HashMap<Integer, Boolean> selected = adapter.getSelectedMap();
					boolean anySelected = false;
					for (int x = 0; x < displayItems.size(); x++) {
						if (selected.get(x)) {
							EventBus.getDefault().post(new BusEvent(602, true));
							anySelected = true;
							break;
						}
					}
					if (!anySelected) {
						EventBus.getDefault().post(new BusEvent(602, false));
					}

					adapter.getSelectedMap();
					for (int x = 0; x < displayItems.size(); x++) {
						if (!selected.get(x)) {
							EventBus.getDefault().post(new BusEvent(604, true));
							return;
						}
					}
					EventBus.getDefault().post(new BusEvent(604, false));

				}
			}

			@Override
			public void onPlayClick(View view, int position) {
				Dialog d = new Dialog(context, R.style.DialogMediaPlayerStyle);
				View v = LayoutInflater.from(context).inflate(R.layout.dialog_video_player, null);
				PlayerView simpleExoPlayerView;
				simpleExoPlayerView = v.findViewById(R.id.simpleExoPlayerView);
				simpleExoPlayerView.setPlayer(videoPlayer);
				DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "QuickShare"), null);
				MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse("http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/" + FileExtensions.encodeName(displayItems.get(position).getPath()))));
				videoPlayer.prepare(mediaSource);
				videoPlayer.setPlayWhenReady(true);
				d.setContentView(v);
				d.setCanceledOnTouchOutside(true);
				d.setCancelable(true);
				d.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						videoPlayer.stop();
					}
				});
				d.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							videoPlayer.stop();
							dialogInterface.dismiss();
							return true;
						}
						return false;
					}
				});
				d.show();
			}
		});
		// Replacing the adapter discards the previous one's selection map.
		recyclerView.setAdapter(adapter);

	}

}
