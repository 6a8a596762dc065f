package com.talrotec.tikids.bbt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talrotec.tikids.unicom.R;

import java.io.File;

/**
 * Opens a downloaded file with an installed app chosen by the file's type.
 */
public class OpenFiles {

	/** Returns false, after a toast, when no app opens this type. */
	public boolean openfile(Context context, File file) {
		String extension = Utils.getFileExtension(file.getName()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.no_suport_open_file_type), Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
