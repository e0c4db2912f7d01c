package de.evmero.epaper.config;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.evmero.epaper.config.cache.EPaperCache;
import de.evmero.epaper.config.errors.IncompleteConfigException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Represents an ePaper entry of the config.
 */
public class EPaperObject implements Parcelable {
    /**
     * Name of the object to be displayed in lists of EPapers
     */
    public String name;

    /**
     * Language of the epub document
     */
    public String lang;

    /**
     * Additional title of the epub document
     */
    public String subtitle;

    /**
     * Title of the epub document
     */
    public String title;

    /**
     * Teaser of the epub document
     */
    public String teaser;

    public int numPages;

    /**
     * Stated if previews are enabled for the unlocked epub document
     */
    public boolean previewUnlocked = false;

    /**
     * Full URL of the content of the epub document
     */
    public URL issueUrl;

    /**
     * Full URL of the cover image of the epub document
     */
    public URL coverUrl;

    /**
     * Full URL of the zip archive of the epub document
     */
    public URL zipUrl;

    /**
     * Date, when this issue was published
     */
    public Date publishedAt;

    public Date createdAt;

    public Date updatedAt;

    /**
     * Size of the zip archive of the epub document in bytes
     */
    public int archiveSize;

    /**
     * Size of the unpacked epub document in bytes
     */
    public int unarchiveSize;

    /**
     * Decides it this epub document is locked
     */
    public boolean locked = false;

    /**
     * Name of the author
     */
    public String author;

    /**
     * Name of the publisher
     */
    public String publisher;

    /**
     * Number for the ordering of the EPapers
     */
    public int sortOrder;

    EPaperObject() {
    }

    /**
     * Rebuilds through an EPaperBuilder wrapping this instance. A MalformedURLException or
     * IncompleteConfigException is only logged, leaving a partly filled object.
     */
    private EPaperObject(Parcel in) {
        EPaperBuilder builder = new EPaperBuilder(this);

        try {
            builder
		                .setIdent(in.readString())

                        .setLang(in.readString())

		                .setTitle(in.readString())
                        .setSubtitle(in.readString())
                        .setTeaser(in.readString())

                        .setNumPages(in.readInt())
                        .setPreviewUnlocked(in.readByte() != 0)

                        .setIssueUrl(in.readString())
		                .setCoverUrl(in.readString())
		                .setZipUrl(in.readString());

        	long publish = in.readLong();
            long created = in.readLong();
            long updated = in.readLong();

            // A stored 0 stands for a missing date and becomes null, so a date exactly at the
            // epoch also comes back as null.
            if (publish != 0) {
                builder.setPublishedAt(new Date(publish));
            } else {
                builder.setPublishedAt(null);
            }
            if (created != 0) {
                builder.setCreatedAt(new Date(created));
            } else {
                builder.setCreatedAt(null);
            }
            if (updated != 0) {
                builder.setUpdatedAt(new Date(updated));
            } else {
                builder.setUpdatedAt(null);
            }

            builder
                        .setArchiveSize(in.readInt())
                        .setUnarchiveSize(in.readInt())

                        .setMustPurchase(in.readByte() != 0)

                        .setIssueBrokerIdentifier(in.readString())
                        .setStoreProductId(in.readString())

                        .setPreviewPages(in.readInt());

            // Throws IncompleteConfigException when required values are missing; it is caught
            // below.
            builder.checkComplete();
        } catch (MalformedURLException e) {
            Log.e("EPaperObject", "MalformedURLException: Could not un-parcel EPaperObject: " + e, e);
        } catch (IncompleteConfigException e) {
            Log.e("EPaperObject", "EPaperObjectException: Could not un-parcel EPaperObject: " + e, e);
        }
    }

    EPaperObject(Parcel in, byte unused) {
        this(in);
    }

    /**
     * Builds a new ePaperObject
     *
     * @return an ePaperBuilder object to use
     */
    public static EPaperBuilder builder() {
        return new EPaperBuilder();
    }

    /**
     * Resolves the name against the external storage root; a name containing separators yields a
     * nested path.
     */
    public static File externalFile(String filename) {
        return new File(Environment.getExternalStorageDirectory(), filename);
    }

    /**
     * Throws on the main thread. Threads without a Looper get null from myLooper, which never
     * equals the main Looper, so they pass.
     */
    private static void checkNotMainThread() {
    	if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalThreadStateException("Do not check if downloaded or downloading in main tread");
        }
    }

    /**
     * Joins title and subtitle with " - ": "Weekly" and "Sports" give "Weekly - Sports". An empty
     * subtitle leaves only the title. A null subtitle throws; a null title is appended as "null".
     */
    public final String displayTitle() {
        StringBuilder displayTitle = new StringBuilder();
        displayTitle.append(title);
        if (subtitle.length() > 0) {
            displayTitle.append(" - ");
            displayTitle.append(subtitle);
        }
        return displayTitle.toString();
    }

    /**
     * Must not run on the main thread. Returns hasEpdFile of a cache for this object, located at
     * the given name under external storage.
     */
    public final boolean isDownloading(String folder) {
		checkNotMainThread();

		EPaperCache cache = new EPaperCache(this, externalFile(folder));
		return cache.hasEpdFile();
	}
    
    /**
     * Must not run on the main thread. Answers from hasEpFile, not hasEpdFile as isDownloading does.
     */
    public final boolean isDownloaded(String folder) {
    	checkNotMainThread();

    	EPaperCache cache = new EPaperCache(this, externalFile(folder));
        return cache.hasEpFile();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The lint suppression covers formatting with the default locale; %d requires numPages to
     * stay an int.
     */
    @Override
    @SuppressLint("DefaultLocale")
	public String toString() {
		return String.format("%s: %s [%d]", name, title, numPages);
	}

	@Override
    public void writeToParcel(Parcel out, int flags) {
        // This order and these types define the parcel layout. The reading constructor consumes
        // values strictly in sequence, so any change here must be mirrored there.
        out.writeString(name);

	    out.writeString(lang);
    	
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(teaser);

        out.writeInt(numPages);

        out.writeByte((byte) (previewUnlocked ? 1 : 0));

        // The three URLs and publishedAt and createdAt must be non-null here; only updatedAt may be
        // null.
        out.writeString(issueUrl.toExternalForm());
        out.writeString(coverUrl.toExternalForm());
        out.writeString(zipUrl.toExternalForm());

        out.writeLong(publishedAt.getTime());
        out.writeLong(createdAt.getTime());
        // 0 marks a missing update date; the reading side turns 0 back into null.
        if (updatedAt != null) {
            out.writeLong(updatedAt.getTime());
        } else {
            out.writeLong(0);
        }

        out.writeInt(archiveSize);
        out.writeInt(unarchiveSize);

        out.writeByte((byte) (locked ? 1 : 0));

        out.writeString(author);
        out.writeString(publisher);

        out.writeInt(sortOrder);
    }

    public static final Parcelable.Creator CREATOR = new EPaperCreator();
}
