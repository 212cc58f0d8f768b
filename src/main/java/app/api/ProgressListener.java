package app.api;

public interface ProgressListener {

    /**
     @param fileIndex 上传文件的序号
     @param bytesRead 已读取字节数
     @param contentLength 总内容长度
     */
    void onProgress(int fileIndex, long bytesRead, long contentLength);
}
