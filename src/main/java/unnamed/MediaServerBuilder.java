package unnamed;

import org.jupnp.util.MimeType;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.net.URI;
import java.util.HashMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;

public class MediaServerBuilder {
	public static final String TAG = "MediaServerBuilder";
	/**
	 * Used for the content-resolver queries in addAudios, addImages and addVideos; addDocuments
	 * queries through a different context.
	 */
	public Context context = null;

	public HostAddressProvider hostProvider;

	public Handler handler;

	/**
	 * Root container entry from ObjectRegistry; each add method attaches its top-level container
	 * here and raises the root's child count by one.
	 */
	public ContentEntry rootEntry;

	/**
	 * The root is fetched once here, so every container added by this builder hangs off the same
	 * root object.
	 */
	public MediaServerBuilder(Context context, HostAddressProvider hostProvider) {
		this.context = context;
		this.hostProvider = hostProvider;
		rootEntry = ObjectRegistry.getRoot();
	}

	/**
	 * Adds the "Audios" container (id "2") and one MusicTrack per audio row, parented to "2".
	 */
	public void addAudios() {
		try {
			Container audioContainer = new Container();
			audioContainer.setClazz(new DIDLObject.Class("object.container"));
			audioContainer.setId("2");
			audioContainer.setParentID("0");
			audioContainer.setTitle("Audios");
			audioContainer.setCreator("GNaP MediaServer");
			audioContainer.setRestricted(true);
			audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
			audioContainer.setChildCount(0);

			//将页面的container加入到总的根服务中
			rootEntry.getContainer().addContainer(audioContainer);
			// Child counts are kept by hand next to each add, so the count goes up by exactly one
			// per container or item attached.
			rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);

			//放入注册表便于查找
			ObjectRegistry.register("2", new ContentEntry("2", audioContainer));

			String[] projection={
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM,
			};

			ContentResolver cr = context.getContentResolver();

			// No filter and no sort order, so tracks come in the provider's default order. A null
			// cursor makes moveToFirst throw; the outer catch takes that, and the container stays
			// attached with no items.
			Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection,/*要检索的数据列*/
					null,/*指定检索的条件，null是无条件*/
					null,/*填写？的字符串*/
					null/*排序，ASC是升序，DESC是降序*/
			);
			try {
			// moveToFirst guards the do-while, so an empty result adds no items.
			if (c.moveToFirst())
			{
				do{

					// The id doubles as the DIDL object id and the last URL path segment; for
					// example, _ID 42 gives "audio-item-42".
					String audio_id = "audio-item-"+c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));

					String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

					String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

					String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

					String mime_type = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

					long bytes = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

					long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

					String album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

					Res res;
					// Splits the MIME type at its first slash; "audio/mpeg" gives type "audio" and
					// subtype "mpeg". With no slash, indexOf returns -1, so substring(0, -1)
					// throws StringIndexOutOfBoundsException and the row is skipped. A null type
					// fails in the general catch, res stays null and no item is added.
					try {
						res = new Res(new MimeType(mime_type.substring(0,mime_type.indexOf('/')),
								mime_type.substring(mime_type.indexOf('/')+1)),
								Long.valueOf(bytes),
								"http://" + hostProvider.getHostAddress() + "/" + audio_id);
					} catch (StringIndexOutOfBoundsException e1) {
						e1.toString();
						continue;
					} catch (Exception e1) {
						e1.toString();
						res = null;
					}

					if (res != null) {
						// Turns milliseconds into unpadded h:m:s; for example, 3725000 ms gives
						// 3725000/3600000 = 1, 125000/60000 = 2, 5000/1000 = 5, so "1:2:5".
						res.setDuration(duration / 3600000 + ":" + duration % 3600000 / 60000 + ":" + duration%60000/1000);

						// The track title is the file name after the last slash, not the TITLE
						// column.
						String fName = fileName.substring(fileName.lastIndexOf("/")+1);

						MusicTrack musicTrack = new MusicTrack(audio_id, "2", fName,
								artist, album, new PersonWithRole(
								artist, "Performer"), res);

						audioContainer.addItem(musicTrack);
						audioContainer.setChildCount(audioContainer.getChildCount() + 1);
						// The registry entry keeps the absolute file path next to the item, under
						// the same id used in the resource URL.
						ObjectRegistry.register(audio_id, new ContentEntry(audio_id, musicTrack, fileName));
						new StringBuilder().append("added audio item ").append(title).append("from ").append(fileName);
					}

				}while(c.moveToNext());

			}
			} finally {
				// The cursor is closed on every exit from the loop, including a thrown row error.
				if (c != null) c.close();
			}

		} catch (Exception ex) {
			// Any failure is printed and swallowed, and containers and items added before it stay
			// in the tree.
			ex.printStackTrace();
			ex.toString();
		}
	}

	/**
	 * Adds the "Documents" container (id "5") and one TextItem per file whose MIME type matches
	 * the document list. The query uses the static application context on DisplayApplication, not
	 * the context parameter or field.
	 */
	public void addDocuments(Context context)
	{
		try {
			Container documentContainer = new Container();

			documentContainer.setClazz(new DIDLObject.Class("object.container"));
			documentContainer.setId("5");
			documentContainer.setParentID("0");
			documentContainer.setTitle("Documents");
			documentContainer.setCreator("GNaP MediaServer");
			documentContainer.setRestricted(true);
			documentContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
			documentContainer.setChildCount(0);

			rootEntry.getContainer().addContainer(documentContainer);
			rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
			ObjectRegistry.register("5", new ContentEntry("5", documentContainer));

			String [] projection={
					MediaStore.Files.FileColumns._ID,/*0，标识符*/
					MediaStore.Files.FileColumns.TITLE,/*1，标题*/
					MediaStore.Files.FileColumns.DISPLAY_NAME,/*2，显示名称*/
					MediaStore.Files.FileColumns.DATA,/*3，文件路径名*/
					MediaStore.Files.FileColumns.SIZE,/*4，尺寸*/
					MediaStore.Files.FileColumns.MIME_TYPE/*5，MIME类型*/
			};

			// Queries the general files table on the external volume, which holds non-media files
			// as well.
			Uri documentUri= MediaStore.Files.getContentUri("external");

			ContentResolver cr = DisplayApplication.appContext.getContentResolver();

			// Eight OR'd placeholders are bound from MediaContentDao.DOCUMENT_MIME_TYPES, so that
			// array must hold exactly as many values as there are "?" marks.
			String selection1 =
					MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
							+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";

			Cursor c = cr.query(documentUri, projection, selection1,
					MediaContentDao.DOCUMENT_MIME_TYPES, null);

			try {
			// A fresh cursor sits before the first row, so moveToNext alone walks every row and
			// skips an empty result.
			while (c.moveToNext()) {

				String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));

				String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

				long bytes = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));

				String mime_type = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

				// Maps the MIME type to a short suffix, such as "application/pdf" giving "pdf",
				// and leaves "" for anything unlisted. The first test stands alone, but a msword
				// match fails every later test, so "doc" is kept.
				String suffixOfFile="";
				if(mime_type.equals("application/msword"))
					suffixOfFile="doc";
				if(mime_type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
					suffixOfFile="docx";
				else if(mime_type.equals("application/pdf"))
					suffixOfFile="pdf";
				else if(mime_type.equals("application/vnd.ms-excel"))
					suffixOfFile="xls";
				else if(mime_type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
					suffixOfFile="xlsx";
				else if(mime_type.equals("application/vnd.ms-powerpoint"))
					suffixOfFile="ppt";
				else if(mime_type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
					suffixOfFile="pptx";
				else if(mime_type.equals("text/plain"))
					suffixOfFile="txt";

				// The suffix sits between the prefix and the row id with no separator; for
				// example, a PDF with _ID 17 gets "text-item-pdf17".
				String textItem_id="text-item-"+suffixOfFile+c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

				String resUri = "http://" + hostProvider.getHostAddress() + "/" + textItem_id;

				Res res=null;
				try {
					res = new Res(new MimeType(mime_type.substring(0, mime_type.indexOf('/')),
							mime_type.substring(mime_type.indexOf('/') + 1)),
							Long.valueOf(bytes),
							resUri);
				} catch (StringIndexOutOfBoundsException e1) {
					e1.toString();
					continue;
				} catch (Exception e1) {
					e1.toString();
					res = null;
				}
				// Rows whose resource could not be built are left out of the container and the
				// registry.
				if(res==null)
					continue;
				TextItem textItem = new TextItem(textItem_id,"5",title,"UNKOWN",res);
				documentContainer.addItem(textItem);
				documentContainer.setChildCount(documentContainer.getChildCount()+1);
				ObjectRegistry.register(textItem_id,new ContentEntry(textItem_id,textItem,fileName));
			}
			} finally {
				if (c != null) c.close();
			}

		}catch (Exception ex)
		{
			ex.toString();
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the "Images" container (id "3") with one sub-container per folder run, and an ImageItem
	 * for each image with a parsable MIME type.
	 */
	public void addImages() {
		//相册目录id从4开始
		int albumContainerId = Integer.valueOf("3")+1;
		Container albumContainer = null;
		String lastDir = null;
		/*放image-thumb_id映射*/
		try{
			// Builds a map from image id to thumbnail path. getInt(0) and getString(1) rely on
			// IMAGE_ID and DATA keeping this order in the projection.
			String [] projections={MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA};
			Cursor thumbcursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					projections,
					null,
					null,
					null);
			HashMap<Integer ,String> thumbMap = new HashMap<Integer, String>();
			if(thumbcursor!=null&& thumbcursor.moveToFirst())
			{
				do{
					thumbMap.put(thumbcursor.getInt(0),thumbcursor.getString(1));

				}while(thumbcursor.moveToNext());
			}
			if(thumbcursor!=null)
			{
				// The thumbnail cursor is closed here, not in a finally, so an exception while
				// reading it leaves it open.
				thumbcursor.close();
			}

			Container imageContainer = new Container();
			imageContainer.setClazz(new DIDLObject.Class("object.container"));
			imageContainer.setId("3");
			imageContainer.setParentID("0");
			imageContainer.setTitle("Images");
			imageContainer.setCreator("GNaP MediaServer");
			imageContainer.setRestricted(true);
			imageContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
			imageContainer.setChildCount(0);

			rootEntry.getContainer().addContainer(imageContainer);
			rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
			ObjectRegistry.register("3", new ContentEntry("3", imageContainer));

			String[] projection={
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.TITLE,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.MIME_TYPE,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.DESCRIPTION,
			};

			ContentResolver cr = context.getContentResolver();

			// Newest first by DATE_TAKEN. A new folder container starts whenever a row's folder
			// differs from the previous row's, so a folder whose images are not next to each other
			// in this order gets more than one container.
			Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection,/*要检索的数据列*/
					null,/*指定检索的条件，null是无条件*/
					null,/*填写？的字符串*/
					MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC "/*排序，ASC是升序，DESC是降序*/
			);

			Container dirContainer = null ;
			try {
			if (c.moveToFirst())
			{
				do{

					// The image _ID is the key into thumbMap, matching the IMAGE_ID keys stored
					// above.
					int imageThumbId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));

					String image_id = "image-item-"+c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));

					String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));

					String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

					String mime_type = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));

					long bytes = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));

					String description = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DESCRIPTION));

					String resUri = "http://" + hostProvider.getHostAddress() + "/" + image_id;

					// A null MIME type is skipped here, before parsing is tried.
					if (mime_type == null)
						continue;

					Res res;
					try {
						res = new Res(new MimeType(mime_type.substring(0, mime_type.indexOf('/')),
								mime_type.substring(mime_type.indexOf('/') + 1)),
								Long.valueOf(bytes),
								resUri);
					} catch (StringIndexOutOfBoundsException e1) {
						e1.toString();
						continue;
					} catch (Exception e1) {
						e1.toString();
						res = null;
					}

					if (res != null) {
						if(dirContainer != null) {
							albumContainer = dirContainer;
						}
						// 第一个目录沿用起始id，之后每换一个目录id加一，跳过文档目录所用的5
						boolean firstDir = TextUtils.isEmpty(lastDir);
						if(firstDir||!lastDir.equalsIgnoreCase(FileNameUtils.getFolderName(fileName)))
						{
							if(!firstDir) {
								// Folder ids rise by one per new run and skip 5. For example,
								// folders A, B, C get 4, then 5 bumped to 6, then 7.
								albumContainerId++;
								if(albumContainerId == 5) albumContainerId++;
							}
							lastDir = FileNameUtils.getFolderName(fileName);
							new StringBuilder().append(firstDir ? "filePath1:" : "filePath2:").append(fileName)
									.append(firstDir ? "@folder1:" : "@folder2:").append(lastDir);
							// The folder container takes the current id, parent "3", the folder
							// name as title and a zero child count.
							dirContainer = new Container(String.valueOf(albumContainerId), "3", lastDir, "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
							dirContainer.setRestricted(true);
							dirContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
							imageContainer.addContainer(dirContainer);
							imageContainer.setChildCount(imageContainer.getChildCount() + 1);
							ObjectRegistry.register(albumContainerId+"", new ContentEntry(albumContainerId+"", dirContainer));
							//创建imageItem时，先将之绑定在该container上
							albumContainer = dirContainer;
						}

						// The item's parent id is the current folder container's id, not "3".
						ImageItem imageItem = new ImageItem(image_id,String.valueOf(albumContainerId),title,"unknown",res);
						if(thumbMap.containsKey(imageThumbId))
						{
							String imageThumbUrl = thumbMap.get(imageThumbId);
							new StringBuilder().append(" image thumb:").append(imageThumbUrl);
							// The stored thumbnail path goes straight after the host with no
							// separator, so the path must supply its own leading slash.
							URI thumbURI = URI.create("http://" + hostProvider.getHostAddress()+imageThumbUrl);
							imageItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(thumbURI)});
						}
						imageItem.setDescription(description);
						albumContainer.addItem(imageItem);
						// albumContainer and dirContainer are the same object here, so this raises
						// the current folder's item count by one.
						albumContainer.setChildCount(dirContainer.getChildCount()+1);
						ObjectRegistry.register(image_id, new ContentEntry(image_id, imageItem, fileName));
						new StringBuilder().append("added image item ").append(title).append("from ").append(fileName);

					}

				}while(c.moveToNext());

			}
			} finally {
				if (c != null) c.close();
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ex.toString();
		}
	}

	/**
	 * Adds the "Videos" container (id "1") and a VideoItem per row. The container is built and
	 * registered before the try, so it exists even if the query fails.
	 */
	public void addVideos() {
		Container videoContainer = new Container();
		videoContainer.setClazz(new DIDLObject.Class("object.container"));
		videoContainer.setId("1");
		videoContainer.setParentID("0");
		videoContainer.setTitle("Videos");
		videoContainer.setRestricted(true);
		videoContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		videoContainer.setChildCount(0);

		rootEntry.getContainer().addContainer(videoContainer);
		rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
		ObjectRegistry.register("1", new ContentEntry("1", videoContainer));
		try {

			String [] projection={
					MediaStore.Video.VideoColumns._ID,
					MediaStore.Video.VideoColumns.TITLE,
					MediaStore.Video.VideoColumns.DATA,
					MediaStore.Video.VideoColumns.ARTIST,
					MediaStore.Video.VideoColumns.MIME_TYPE,
					MediaStore.Video.VideoColumns.SIZE,
					MediaStore.Video.VideoColumns.DURATION,
					MediaStore.Video.VideoColumns.RESOLUTION,
					MediaStore.Video.VideoColumns.DESCRIPTION
			};
			ContentResolver cr = context.getContentResolver();
			Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					projection,/*要检索的数据列*/
					null,/*指定检索的条件，null是无条件*/
					null,/*填写？的字符串*/
					null/*排序，ASC是升序，DESC是降序*/
			);
			try {
			if (c.moveToFirst())
			{
				do{

					String video_id = "video-item-"+c.getInt(c.getColumnIndex(MediaStore.Video.VideoColumns._ID));

					String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));

					String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST));

					String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

					String mime_type = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));

					long bytes = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));

					long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));

					String resolution = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION));

					String description = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DESCRIPTION));

					fileName.substring(fileName.lastIndexOf("/")+1);
					
					Res res;
					try {
						res = new Res(new MimeType(mime_type.substring(0, mime_type.indexOf('/')),
								mime_type.substring(mime_type.indexOf('/') + 1)),
								Long.valueOf(bytes),
								"http://" + hostProvider.getHostAddress() + "/" + video_id);
					} catch (StringIndexOutOfBoundsException e1) {
						e1.toString();
						continue;
					} catch (Exception e1) {
						e1.toString();
						res = null;
					}

					if (res != null) {
						// Same unpadded h:m:s conversion as for audio; the resolution string is
						// passed on as stored.
						res.setDuration(duration / 3600000 + ":" + duration % 3600000 / 60000 + ":" + duration%60000/1000);
						res.setResolution(resolution);

						VideoItem videoItem = new VideoItem(video_id,"1",title,artist,res);
						
						// Each video gets an album-art URI whatever the thumbnail lookup returns.
						// The path is appended right after the host, so it must start with a
						// slash.
						String videoThumbPath = MediaThumbUtils.thumbPathByName(fileName,video_id);
						String thumbUri="http://"+hostProvider.getHostAddress()+videoThumbPath;
						videoItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(thumbUri))});
						videoItem.setDescription(description);
						videoContainer.addItem(videoItem);
						videoContainer.setChildCount(videoContainer.getChildCount()+1);
						// Registers the item with its file path under the same id used in its
						// resource URL.
						ObjectRegistry.register(video_id, new ContentEntry(video_id, videoItem, fileName));
						new StringBuilder().append("added video item ").append(title).append("from ").append(fileName);

					}

				}while(c.moveToNext());

			}
			} finally {
				// The cursor is closed whether the loop ends normally or throws.
				if (c != null) c.close();
			}

		} catch (Exception ex) {
			// Errors are printed and swallowed, so a partial video list can remain in the tree.
			ex.printStackTrace();
			ex.toString();
		}
	}
}
