package app.audio

/**
 * 表述一个输入音频轨道，包含音频文件路径及音量
 *
 * @property volume 该音轨的音量百分比，100 为原始音量
 */
class TrackInput(
    val filePath: String,
    val volume: Int = 100
)
