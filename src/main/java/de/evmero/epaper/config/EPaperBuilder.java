/*
 * Fills an EPaperObject through chained setters, each writing one field and recording a fixed key,
 * and build returns the object only when 19 distinct keys are recorded. Calling a setter twice
 * records its key once, and keys added through markConfigured count too. Several setters write
 * fields of other names: setIdent writes name, setMustPurchase locked, setPreviewPages sortOrder,
 * setIssueBrokerIdentifier author and setStoreProductId publisher.
 */
package de.evmero.epaper.config;

import de.evmero.epaper.config.errors.IncompleteConfigException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public final class EPaperBuilder {
	/**
	 * The same object build returns, so setters called after build still change it.
	 */
	public EPaperObject epaper;
	
	public EPaperBuilder() {
		this.epaper = new EPaperObject();
		// 19 is only the initial capacity, matching the number of keys build expects.
		configuredFields = new HashSet<String>(19);
	}
	
	/**
	 * Edits old in place; the key set still starts empty, so every setter must run again before
	 * build succeeds.
	 */
	public EPaperBuilder(EPaperObject old) {
		this.epaper = old;
		configuredFields = new HashSet<String>(19);		
	}

	private HashSet configuredFields;
	
	public final EPaperBuilder setNumPages(int value) {
		epaper.numPages = value;
		markConfigured("numPages"); return this;
	}
	
	public final EPaperBuilder setPublishedAt(Date value) {
		epaper.publishedAt = value;
		markConfigured("publishedAt"); return this;
	}
	
	public final EPaperBuilder setPreviewUnlocked(boolean value) {
		epaper.previewUnlocked = value;
		markConfigured("enablePreviewUnlocked"); return this;
	}
	
	// All 19 fields must have been set before the object is complete.
	final void checkComplete() throws IncompleteConfigException {
		// Only the count is checked, and the message lists the keys that were set, not the missing
		// ones; with 17 set it reads "17 of 19 fields" followed by those 17 keys in HashSet order.
		if (configuredFields.size() != 19) {
			Iterator<String> it = configuredFields.iterator();
			String badFields = ""; 
			while (it.hasNext()) {
				badFields += it.next() + " ";
			}
			throw new IncompleteConfigException(String.format("Not all fields configured: %d of %d fields! (%s)", 
					configuredFields.size(), 19, badFields));
		}
	}
	
	public final void markConfigured(String string) {
		configuredFields.add(string);
	}
	
	public final EPaperObject build() throws IncompleteConfigException {
		checkComplete();
		return epaper;
	}


	public final  EPaperBuilder setArchiveSize(int value) {
		epaper.archiveSize = value;
		markConfigured("archiveSize"); return this;
	}

	public final  EPaperBuilder setIdent(String ident) {
		this.epaper.name = ident;
		markConfigured("ident"); return this;
	}

	public final  EPaperBuilder setCreatedAt( Date value) {
		epaper.createdAt = value;
		markConfigured("createdAt"); return this;
	}

	public final  EPaperBuilder setMustPurchase(boolean value) {
		epaper.locked = value;
		markConfigured("mustPurchase"); return this;
	}

	public final  EPaperBuilder setUnarchiveSize(int value) {
		epaper.unarchiveSize = value;
		markConfigured("unarchiveSize"); return this;	
	}

	public final  EPaperBuilder setLang(String lang) {
		this.epaper.lang = lang;
		markConfigured("lang"); return this;
	}

	public final  EPaperBuilder setUpdatedAt(Date date) {
		epaper.updatedAt = date;
		markConfigured("updatedAt"); return this;		
	}

	public final  EPaperBuilder setPreviewPages(int value) {
		epaper.sortOrder = value;
		markConfigured("previewPages"); return this;
	
		
	}

	public final  EPaperBuilder setTitle(String title) {
		this.epaper.title = title;
		markConfigured("title"); return this;
	}

	public final EPaperBuilder setSubtitle(String subtitle) {
		this.epaper.subtitle = subtitle;
		markConfigured("subTitle"); return this;
	}

	public final  EPaperBuilder setTeaser(String teaser) {
		this.epaper.teaser = teaser;
		markConfigured("teaser"); return this;
	}

	/**
	 * The URL is built before the key is recorded, so a malformed value throws
	 * MalformedURLException and leaves both field and key unchanged.
	 */
	public final  EPaperBuilder setIssueUrl(String value) throws MalformedURLException {
		this.epaper.issueUrl = new URL(value);
		markConfigured("issueUrl"); return this;
	}

	public final  EPaperBuilder setCoverUrl(String value) throws MalformedURLException {
		this.epaper.coverUrl = new URL(value);
		markConfigured("coverURl"); return this;
	}


	public final  EPaperBuilder setZipUrl(String value) throws MalformedURLException {
		this.epaper.zipUrl = new URL(value);
		markConfigured("zipUrl"); return this;
	}

	public final  EPaperBuilder setIssueBrokerIdentifier(String value ) {
		this.epaper.author = value;
		markConfigured("issueBrokerIdentifier"); return this;
	}

	public final  EPaperBuilder setStoreProductId(String value) {
		this.epaper.publisher = value;
		markConfigured("storeProductId"); return this;
	}
}
