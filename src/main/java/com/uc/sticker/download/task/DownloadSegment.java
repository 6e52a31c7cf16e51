package com.uc.sticker.download.task;

/**
 * 断点续传的下载块实体，记录了真正的下载位置信息
 *
 */
public class DownloadSegment {
	long rowId;
	/** 分片的网络资源地址 */
	String url;
	int segId;
	/** 当前块的开始位置 */
	int start;
	/** 当前块的大小 */
	int size;
	/** 每块已下载的字节数 */
	int downloaded;
	/**
	 * State of this segment; a new segment starts at 0.
	 */
	int state;


	/**
	 * New segment of size bytes from start, with downloaded, state and rowId at 0. The int
	 * positions limit a segment to Integer.MAX_VALUE bytes.
	 */
	public static DownloadSegment create(String url, int segId, int start, int size) {
		DownloadSegment downloadSegment = new DownloadSegment();
		downloadSegment.setUrl(url);
		downloadSegment.setSegId(segId);
		downloadSegment.setStart(start);
		downloadSegment.setSize(size);
		return downloadSegment;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param segId the segId to set
	 */
	public void setSegId(int segId) {
		this.segId = segId;
	}

	/**
	 * @param rowId the rowId to set
	 */
	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the segId
	 */
	public int getSegId() {
		return segId;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * @return the start
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @param size The size to set.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @return the downloaded
	 */
	public int getDownloaded() {
		return downloaded;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
