package app.api;

public interface ProgressListener {

    /**
     @param percent 进度百分比
     @param bytesRead 已读取字节数
     @param contentLength 总内容长度
     */
    void onProgress(int percent, long bytesRead, long contentLength);
}
