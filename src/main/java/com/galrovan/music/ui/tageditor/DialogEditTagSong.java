/*
 * Edits the tags of one song in seven boxes. fillFields copies the song's values, plus the genre
 * and lyrics the base class reads, into the boxes and puts each cursor at the end. The OK button
 * runs save. save rejects a blank title, compares each box with the stored value, and closes at
 * once if nothing differs. When something differs, it builds a map of trimmed values and either
 * leaves it to the activity as a pending action, if storage needs write permission, or writes it
 * at once and reports the result in a toast. onResume sizes the window to wrap its content and
 * centers it.
 */
package com.galrovan.music.ui.tageditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pending.PendingAction;
import com.galrovan.music.ui.base.BaseActivity;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * Dialog for one song's tags. The song is set through newInstance and held in a field; its path
 * goes in the arguments, so a dialog that the system recreates reads the song from the library.
 */
public class DialogEditTagSong extends BaseTagEditDialog {
	@BindView(R.id.title1)
	EditText songTitle;
	@BindView(R.id.title2)
	EditText albumTitle;
	@BindView(R.id.artist)
	EditText artist;
	@BindView(R.id.genre)
	EditText genre;
	@BindView(R.id.year)
	EditText year;
	@BindView(R.id.image_text)
	EditText trackNumber;
	@BindView(R.id.lyrics)
	EditText lyrics;
	private Song song;

	public static DialogEditTagSong newInstance(final Song song) {
		DialogEditTagSong dialogEditTagSong = new DialogEditTagSong();
		dialogEditTagSong.song = song;
		Bundle args = new Bundle();
		args.putString("song_path", song.data);
		dialogEditTagSong.setArguments(args);
		return dialogEditTagSong;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, View view) {
		// The song is found again through the path kept in the arguments.
		if (song == null)
			song = AppRepository.init(getContext()).getDataManager().getSongByPath(getArguments().getString("song_path"));
		fillFields();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copying the current attributes first means only width, height and gravity change; the
		// rest of the window setup is kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getDialog().getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(lp);
	}

	private void fillFields() {
		songTitle.setText(song.getTitle());
		// The caret goes after the text; the length is taken from the same value just set, so it
		// matches the box.
		setCursorPosition(songTitle, song.getTitle().length());

		albumTitle.setText(song.getAlbumName());
		setCursorPosition(albumTitle, song.getAlbumName().length());

		artist.setText(song.getArtistName());
		setCursorPosition(artist, song.getArtistName().length());

		final String genreTag = getGenre();
		genre.setText(genreTag);
		// TextUtils.isEmpty is also true for null, so the length is read only for a non-empty
		// genre.
		if (!TextUtils.isEmpty(genreTag)){
			setCursorPosition(genre, getGenre().length());
		}

		// Year and track number are shown through String.valueOf, and save compares against that
		// same string form.
		year.setText(String.valueOf(song.getYear()));
		setCursorPosition(year, String.valueOf(song.getYear()).length());

		trackNumber.setText(String.valueOf(song.getTrackNumber()));
		setCursorPosition(trackNumber, String.valueOf(song.getTrackNumber()).length());

		lyrics.setText(getLyrics());
	}

	private void setCursorPosition(EditText editText, int length) {
		// setSelection throws when the position is past the end of the text; the exception is
		// dropped, so the caret simply stays where it was.
		try {
			editText.setSelection(length);
		}catch (Exception ignore){}
	}

	@Override
	protected int getLayoutId(Bundle savedInstanceState) {
		return R.layout.dialog_edit_song_tag;
	}

	@Override
	protected void save() {
		String titleSong = songTitle.getText().toString();
		String titleAlbum = albumTitle.getText().toString();
		String artistTag = artist.getText().toString();
		String genreTag = genre.getText().toString();
		String yearTag = year.getText().toString();
		String trackTag = trackNumber.getText().toString();
		String lyricsTag = lyrics.getText().toString();
		// Old genre and lyrics are read again here for the change test below.
		String oldGenre = getGenre();
		String oldLyrics = getLyrics();

		// Whitespace-only titles count as empty. A toast is shown and the dialog stays open.
		if (TextUtils.isEmpty(titleSong) || titleSong.trim().length() == 0) {
			ViewUtils.showToast(getActivity(), R.string.msg_song_title_empty);
		} else if ((!song.getTitle().equals(titleSong)) || (!song.getAlbumName().equals(titleAlbum))
				|| (!song.getArtistName().equals(artistTag)) || (!String.valueOf(song.getYear()).equals(yearTag))
				|| (!String.valueOf(song.getTrackNumber()).equals(trackTag)) || ((!TextUtils.isEmpty(oldGenre))
				|| oldGenre.equals("")) && (!oldGenre.equals(genreTag))
				|| (!(TextUtils.isEmpty(oldLyrics))
				|| oldLyrics.equals("")) && (!oldLyrics.equals(lyricsTag))) {
			// The test compares untrimmed text, so " Rock" against "Rock" counts as a change even
			// though "Rock" is what gets saved. For a non-null old genre or lyrics, the left half
			// of each of those clauses always holds, so each clause is true exactly when its box
			// differs.
			final Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
			changes.put(FieldKey.TITLE, titleSong.trim());
			changes.put(FieldKey.ALBUM, titleAlbum.trim());
			changes.put(FieldKey.ARTIST, artistTag.trim());
			changes.put(FieldKey.GENRE, genreTag.trim());
			changes.put(FieldKey.YEAR, yearTag.trim());
			changes.put(FieldKey.TRACK, trackTag.trim());
			changes.put(FieldKey.LYRICS, lyricsTag.trim());
			// The song's data value goes under MEDIA alongside the edited fields.
			changes.put(FieldKey.MEDIA, song.getData());
			// The write is deferred. The map and song are stored on the host activity, which must
			// be a BaseActivity for the cast, as an EDITAG pending action. Permission is then
			// requested and the dialog closed.
			if (com.galrovan.music.utils.storage.StorageUtils.needsWritePermission(getActivity(),song)){
				((BaseActivity) getActivity()).setPendingAction(new PendingAction(PendingAction.Type.EDITAG, song, changes));
				com.galrovan.music.utils.storage.StorageUtils.requestWritePermission(getActivity());
				dismissAllowingStateLoss();
			}else {
				// Null is passed where artwork info would go.
				writeSongTags(song, changes, null, new SaveCallback() {
					@Override
					public void onSuccess() {
						ViewUtils.showToast(DialogEditTagSong.this.getActivity(), R.string.edit_tag_success);
						DialogEditTagSong.this.dismissAllowingStateLoss();
					}

					@Override
					public void onFailure() {
						// The failure toast is posted to the main looper so it can show even if
						// this callback runs on another thread.
						new Handler(Looper.getMainLooper())
								.post(() -> ViewUtils.showToast(DialogEditTagSong.this.getActivity(), R.string.edit_tag_fail));
						DialogEditTagSong.this.dismissAllowingStateLoss();
					}
				});
			}
		} else {
			// Nothing changed, so the dialog closes without writing.
			dismissAllowingStateLoss();
		}
	}

	@Override
	protected List<String> getFilePaths() {
		// Tags are written to this single song's file only.
		ArrayList<String> paths = new ArrayList<>(1);
		paths.add(song.data);
		return paths;
	}

	/**
	 * The cancel and OK handlers are attached by the generated binding class.
	 */
	@OnClick(R.id.btn_cancel)
	public void onClickCancel() {
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.btn_ok)
	public void onClickOk() {
		save();
	}
}
