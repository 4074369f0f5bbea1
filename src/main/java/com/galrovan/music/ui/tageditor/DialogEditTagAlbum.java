/*
 * Edits the album-level tags of every song in one album: title, album artist, genre and year.
 * newInstance stores the album both in a field and in the arguments. onViewCreated restores the
 * album from the arguments if the field is empty, then fills the four boxes from values the base
 * class supplies. save gathers the box texts into a map, picks the artwork info, and hands both to
 * writeTags, which writes to the files getFilePaths lists. The dialog closes whatever the outcome.
 */
package com.galrovan.music.ui.tageditor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.data.models.ArtworkInfo;
import com.galrovan.music.data.models.Song;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

public class DialogEditTagAlbum extends BaseTagEditDialog {
	@BindView(com.utility.R.id.title)
	EditText albumTitle;
	@BindView(R.id.album_artist)
	EditText albumArtist;
	@BindView(R.id.genre)
	EditText genre;
	@BindView(R.id.year)
	EditText year;

	private boolean artworkRemoved;
	private Bitmap artwork;
	private Album album;

	public static DialogEditTagAlbum newInstance(final Album album) {
		DialogEditTagAlbum dialogEditTagAlbum = new DialogEditTagAlbum();
		dialogEditTagAlbum.album = album;
		// Kept in the arguments too, for a dialog that the system recreates.
		Bundle args = new Bundle();
		args.putParcelable("album", album);
		dialogEditTagAlbum.setArguments(args);
		return dialogEditTagAlbum;
	}

	@Override
	protected int getLayoutId(Bundle savedInstanceState) {
		return R.layout.dialog_edit_album_tag;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, View view) {
		// A fragment rebuilt by the system is made with the no-argument constructor, so the field
		// is null and the album must be read back from the arguments.
		if (album == null)
			album = getArguments().getParcelable("album");
		fillFields();
	}

	private void fillFields() {
		albumTitle.setText(getAlbumTitle());
		albumArtist.setText(getAlbumArtist());
		genre.setText(getGenre());
		year.setText(getYear());
	}

	@Override
	protected List<String> getFilePaths() {
		// The files of every song of the album.
		List<String> paths = new ArrayList<>();
		// song.data is used as each file's path; an album with no songs gives an empty list, so no
		// file is written.
		for (Song song : AppRepository.init(getContext()).getDataManager().getSongListInAlbum(album.getId())) paths.add(song.data);
		return paths;
	}

	@Override
	protected void save() {

		// The EnumMap keeps its keys in FieldKey order. Values go in untrimmed, so an empty box
		// puts an empty string.
		Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
		changes.put(FieldKey.ALBUM, albumTitle.getText().toString());
		changes.put(FieldKey.ARTIST, albumArtist.getText().toString());
		// The album-artist box is written to both ARTIST and ALBUM_ARTIST, so each song's track
		// artist is overwritten as well.
		changes.put(FieldKey.ALBUM_ARTIST, albumArtist.getText().toString());
		changes.put(FieldKey.GENRE, genre.getText().toString());
		changes.put(FieldKey.YEAR, year.getText().toString());

        // The info stays null when the artwork was neither removed nor replaced. Removal is sent
        // as an info with a null bitmap, which keeps the two cases apart.
        ArtworkInfo artworkInfo = null;
        if (artworkRemoved) {
            artworkInfo = new ArtworkInfo(getId(), null);
        } else if (artwork != null) {
            artworkInfo = new ArtworkInfo(getId(), artwork);
        }

		// Both callbacks only dismiss, so the dialog closes on success and failure alike, with no
		// message shown.
		writeTags(changes, artworkInfo, new BaseTagEditDialog.SaveCallback() {
			@Override
			public void onSuccess() {
				DialogEditTagAlbum.this.dismissAllowingStateLoss();
			}

			@Override
			public void onFailure() {
				DialogEditTagAlbum.this.dismissAllowingStateLoss();
			}
		});
	}
}
