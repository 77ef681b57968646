/*
 * Downloads a URL to a file with OkGo's FileCallback and passes start, progress, success and error
 * on to an optional DownloadListener. Just before the transfer starts, any existing file at the
 * destination is deleted, so the new download never meets an old copy.
 */
package app.api.service.request;

import com.belnevex.pro.hudongba.utils.FileUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public class FileDownloader {

    /**
     * Typed by the response body; downloadFile always uses File.
     */
    public interface DownloadListener<T> {

        void onStart();

        void onProgress(Progress progress);

        void onSuccess(Response<T> response);

        void onError(Response<T> response);
    }

    public static void downloadFile(String url, final String destinationDir,
                                    final String destinationFileName,
                                    final DownloadListener<File> listener) {
        String path = url;
        OkGo.<File>get(path)
                .execute(new FileCallback(destinationDir, destinationFileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // Each relay checks for null, so the listener may be omitted.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        // The path is plain concatenation, so destinationDir needs a trailing
                        // separator to name a file inside it.
                        FileUtil.deleteFile(new File(destinationDir + destinationFileName));
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                });
    }
}
