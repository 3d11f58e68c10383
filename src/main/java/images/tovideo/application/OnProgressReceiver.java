/*
 * Callbacks for image and video frame progress values and for the finished output path.
 */
package images.tovideo.application;

public interface OnProgressReceiver {

	public void onProgressFinish(String outputPath);

	public void onImageProgressFrameUpdate(float value);

	public void onVideoProgressFrameUpdate(float value);
}
