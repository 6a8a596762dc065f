// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): Android's own MediaMetadataRetriever
// gives the members the app calls (setDataSource, extractMetadata with METADATA_KEY_DURATION, and
// getFrameAtTime with option 2, the closest sync frame).
package wseemann.media;

import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever extends MediaMetadataRetriever {
}
