/*
 * Turns an audio recording and a cover image into a share video, reporting progress from 0 to 100
 * through the view's showErrorCode. updateSetting starts the chain. startDownload fetches remote
 * audio into a temp file (0–50) or uses a local path directly (50). extractCoverColor loads the
 * cover and picks a background colour, and saveShareImage draws and saves the still image.
 * startFfmpegEncode then runs EncodeTask, whose ffmpeg run reports 50–100. Each step hands off to
 * the next on an RxJava io thread, and they share outputPath, imagePath and ffmpegProcess.
 * refreshSettings stops whichever of the download or the ffmpeg process is running.
 */
package com.lorrenia.quasato.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import androidx.palette.graphics.Palette
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.ffmpeg.FfmpegRunner
import com.lorrenia.quasato.settings.SettingsPresenter
import com.lorrenia.quasato.settings.SettingsView
import com.lorrenia.quasato.share.ShareFileUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * 录音分享的presenter
 *
 * Description 直接生成前景图和背景图，将生成好的封面图和音频（远端或本地文件），使用ffmpeg合并生成分享视频
 */
class RecordingSharePresenter(val context: Context?,
                              val audioPath: String?,
                              val coverUrl: String?,
                              private val shareSource: String?,
                              private val shareLabel: String?,
                              private val shareTitle: String?,
                              val durationSeconds: Int?,
                              private val shareId: String?,
                              val isLocalFile: Boolean) : SettingsPresenter() {
    /**
     * Kept so a later startDownload or refreshSettings can pause the running download.
     */
    private var downloadTask: BaseDownloadTask? = null
    private var mediaUrl: String? = null
    private var outputPath: String? = null
    /**
     * Written by EncodeCallback on the ffmpeg thread and read by refreshSettings on another
     * thread, so the write must be visible across threads.
     */
    @Volatile
    private var ffmpegProcess: Process? = null
    /**
     * Path of the saved share JPEG; it stays null until saveShareImage finishes, and
     * startFfmpegEncode refuses to run without it.
     */
    private var imagePath: String? = null

    /**
     * The field is set before startDownload because the local-file branch reads mediaUrl rather
     * than the argument.
     */
    override fun updateSetting(mediaUrl: String) {
        this.mediaUrl = mediaUrl
        startDownload(mediaUrl)
    }

    /**
     * Only stops work; it does not delete temp files or reset outputPath or imagePath.
     */
    override fun refreshSettings() {
        downloadTask?.apply {
            pause()
        }
        ffmpegProcess?.apply {
            destroy()
        }
    }

    /**
     * Pauses any earlier task first, so it stops before downloadTask is replaced.
     */
    private fun startDownload(url: String?) {
        downloadTask?.apply {
            pause()
        }
        // Resets the progress to 0 before a new run.
        view?.showErrorCode(0)
        if (!isLocalFile) {
            // 如果是一个远程音频文件
            outputPath = ShareFileUtils.createTempFilePath()
            // Without a temp path there is nowhere to download to, so loading is hidden and the
            // chain stops.
            if (outputPath.isNullOrEmpty()) {
                view?.hideLoading()
                return
            }
            // Clears any leftover file at the temp path so the download starts from an empty file.
            FileUtils.deleteFile(outputPath!!)
            downloadTask = FileDownloader.getImpl().create(url)
                    .setPath(outputPath)
                    .setListener(object: FileDownloadLargeFileListener() {
                        override fun warn(task: BaseDownloadTask?) {

                        }

                        override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                        }

                        override fun started(task: BaseDownloadTask?) {

                        }

                        // The audio now sits at outputPath, which is the input ffmpeg later reads.
                        override fun completed(task: BaseDownloadTask?) {
                            extractCoverColor()
                        }

                        override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {

                        }

                        override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
                            Logger.log("total=$totalBytes now=$soFarBytes")
                            // Maps download progress onto the first half of the bar; for example,
                            // 3,000,000 of 6,000,000 bytes gives 25.
                            view?.showErrorCode(((soFarBytes * 50f) / totalBytes).toInt())
                        }

                        // A failed download only shows a message; the cover and encode steps are
                        // never reached.
                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            view?.showMessage(ResourceUtils.getString(R.string.share_video_fail))
                        }

                    })
            downloadTask?.start()
        } else {
            // 如果是一个本地音频文件
            view?.showErrorCode(50)
            // A local file skips the download, so the mediaUrl passed to updateSetting becomes the
            // audio input.
            outputPath = mediaUrl
            extractCoverColor()
        }
    }

    /**
     * 调用ffmpeg合并图片和音频
     *
     * 设置前景图和背景图後, 使用ffmpeg将封面图和音频（远端或本地文件），合并生成分享视频
     */
    private fun startFfmpegEncode(audioPath: String?, outputPath: String?) {
        // saveShareImage sets imagePath to the file path even when saving fails, so this check
        // only catches a missing file object.
        if (imagePath.isNullOrEmpty()) {
            view?.showMessage(ResourceUtils.getString(R.string.share_video_fail))
            return
        }
        val task = EncodeTask(audioPath, outputPath)
        // Runs the encode on the RxJava io pool, off the caller's thread.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(task)
    }

    /**
     * 获取时间进度，调用ffmpeg进行视频合成的进度
     */
    private fun parseTimeFromLine(line: String): Long {
        // The lookbehind takes the digits, colons and dots after "time=" in an ffmpeg status line;
        // for example, "time=00:00:10.00 bitrate=…" yields "00:00:10.00".
        val pattern = Pattern.compile("(?<=time=)[\\d:.]*")
        val matcher = pattern.matcher(line)
        if (matcher.find()) {
            val time = matcher.group()
            Logger2.info("RecordingShareDialogFragment", "parseMixProcess: $time")
            // Parsing in GMT makes the Date's millisecond value equal the elapsed time, so
            // "00:00:10.00" returns 10000.
            val sdf = SimpleDateFormat("HH:mm:ss.S")
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            try {
                val date = sdf.parse(time)
                return date.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // Lines without a time, or with an unparsable one, return 0, which onEncodeProgress treats
        // as no update.
        return 0L
    }

    /**
     * 下载封面图
     */
    private fun extractCoverColor() {
        // The Glide submit().get() call blocks, so it has to run on a background thread.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect {
            try {
                val coverBitmap = ImageLoader2.with(App.INSTANCE).asBitmap()
                        .load(coverUrl)
                        .skipMemoryCache(true)
                        .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(7))
                        .submit()
                        .get()
                // Palette.generate with a listener works asynchronously, and saveShareImage
                // schedules its own io work afterwards.
                Palette.from(coverBitmap)
                        .generate(object : Palette.PaletteAsyncListener {
                            override fun onGenerated(palette: Palette?) {
                                // Black is the fallback; the vibrant swatch wins, then the muted
                                // one, and 0 (the default passed in) means the swatch is absent.
                                var bgColor = ResourceUtils.getColor(R.color.black)
                                if (palette != null) {
                                    if (palette.getVibrantColor(0) != 0) {
                                        bgColor = palette.getVibrantColor(0)
                                    } else if (palette.getMutedColor(0) != 0) {
                                        bgColor = palette.getMutedColor(0)
                                    }

                                }
                                saveShareImage(coverBitmap, bgColor)
                            }
                        })
            } catch (e: Exception) {
                // Any load or palette failure ends the chain with the fail message.
                if (AppConfig.isDebugMode())  e.printStackTrace()
                view?.showMessage(ResourceUtils.getString(R.string.share_video_fail))
            }
        }
    }

    /**
     * 生成前景图和背景图
     */
    private fun saveShareImage(coverBitmap: Bitmap, bgColor: Int) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect {
            try {
                val logoBitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.ic_recording_share_icon)
                val bgBitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.ic_audio_share_cover_bg)
                val lightBitmap = BitmapFactory.decodeResource(context?.resources, R.drawable.ic_audio_share_cover_light)
                // drawShareImage returns null if the bitmap could not be created, and a partly
                // drawn bitmap if a later draw step threw.
                val shareBitmap = drawShareImage(bgColor, coverBitmap, logoBitmap, bgBitmap, lightBitmap)
                val outputFile = ImagePickUtils.createImageFile(context)
                val photoFilePath = outputFile?.path

                val isSuccess = BitmapUtils.saveBitmap(shareBitmap,
                        Bitmap.CompressFormat.JPEG, 90,
                        outputFile)
                // All five bitmaps are recycled once the JPEG is written, so none of them may be
                // used after this point.
                BitmapUtils.recycle(shareBitmap)
                coverBitmap.recycle()
                logoBitmap.recycle()
                bgBitmap.recycle()
                lightBitmap.recycle()

                // imagePath must be set before startFfmpegEncode, because that method reads the
                // field.
                imagePath = photoFilePath
                Logger2.info("RecordingShareDialogFragment", "photoFilePath: $photoFilePath -- isSuccess:$isSuccess")
                // The constructor's audioPath is passed as the ffmpeg destination, and outputPath
                // (the downloaded or local audio) as the source.
                startFfmpegEncode(audioPath, outputPath)
            } catch (e: Exception) {
                if (AppConfig.isDebugMode()) e.printStackTrace()
                view?.showMessage(ResourceUtils.getString(R.string.share_video_fail))
            }
        }
    }

    /**
     * 绘制封面图和背景图
     */
    private fun drawShareImage(
            bgColor: Int,
            coverBitmap: Bitmap,
            logoBitmap: Bitmap,
            bgBitmap: Bitmap,
            lightBitmap: Bitmap
    ): Bitmap? {
        var mergedImage: Bitmap? = null
        try {
            // Everything is drawn on one 828×828 ARGB_8888 bitmap; source bitmaps are scaled into
            // the target rects.
            mergedImage = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mergedImage)
            val rect = Rect(0, 0, canvasSize, canvasSize)
            // Fills the whole canvas with the colour picked from the palette.
            canvas.drawColor(bgColor)

            // draw background
            val bgRawRect = Rect(0, 0, bgBitmap.width, bgBitmap.height)
            // The background art uses logoWidth and logoHeight, centred horizontally: left
            // 414−382=32, right 796, top 20, bottom 520.
            val bgRect = Rect(rect.right / 2 - logoWidth / 2, logoTop, rect.right / 2 + logoWidth / 2, logoTop + logoHeight)
            canvas.drawBitmap(bgBitmap, bgRawRect, bgRect, null)

            val coverRawRect = Rect(0, 0, coverBitmap.width, coverBitmap.height)
            // The 400 px square cover is centred: left 214, right 614, top 62, bottom 462.
            val coverRect = Rect(rect.right / 2 - coverWidth / 2, coverTop, rect.right / 2 + coverWidth / 2, coverTop + coverWidth)
            canvas.drawBitmap(coverBitmap, coverRawRect, coverRect, null)

            val lightRect = Rect(0, 0, lightBitmap.width, lightBitmap.height)
            // The light overlay is stretched over the exact cover rect, so it sits on top of the
            // cover.
            canvas.drawBitmap(lightBitmap, lightRect, coverRect, null)

            // draw logo
            val logoRawRect = Rect(0, 0, logoBitmap.width, logoBitmap.height)
            // The logo is a 92 px square: left 46, top 828−92−42=694, right 138, bottom 786.
            val logoRect = Rect(coverLeft, rect.bottom - bottomOffset - bottomMargin, coverLeft + bottomOffset, rect.bottom - bottomMargin)
            canvas.drawBitmap(logoBitmap, logoRawRect, logoRect, null)

            // draw share label
            var staticLayout = createFittedLayout(shareLabel, 60f, 734, Layout.Alignment.ALIGN_CENTER, 2)
            canvas.save()
            canvas.translate(46f, 506f)
            staticLayout.draw(canvas)
            canvas.restore()

            // draw app name and share id
            staticLayout = createFittedLayout(ResourceUtils.getString(R.string.recording_share_from_app), 34f, 624, Layout.Alignment.ALIGN_NORMAL, 1)
            canvas.save()
            canvas.translate(158f, 697f)
            staticLayout.draw(canvas)
            canvas.restore()

            staticLayout = createFittedLayout(ResourceUtils.getString(R.string.recording_share_id_prefix, shareId), 34f, 624, Layout.Alignment.ALIGN_NORMAL, 1)
            canvas.save()
            canvas.translate(158f, 739f)
            staticLayout.draw(canvas)
            canvas.restore()
        } catch (e: Exception) {
            Logger2.error("Failed to merge image, return null", e.toString())
        } catch (e: OutOfMemoryError) {
            Logger2.error("Failed to merge image, return null", e.toString())
        }

        return mergedImage
    }

    /**
     * bottomOffset is both the logo's side length and its height above bottomMargin; coverLeft is
     * used only as the logo's left edge.
     */
    private val bottomOffset = 92
    private val bottomMargin = 42
    private val coverLeft = 46
    private val logoTop = 20
    /**
     * Shrinks the text in steps of 4 by recursion until it fits in targetLines or the size drops
     * to 4 or below. For example, 60→56→52 stops at 52 if the text first fits in two lines there.
     * At the floor the layout is returned even if it still overflows, and null content is laid out
     * as an empty string.
     */
    private fun createFittedLayout(content: String?, textSize: Float, width: Int, alignment: Layout.Alignment, targetLines: Int): StaticLayout {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = ResourceUtils.getColor(R.color.white)
        textPaint.textSize = textSize
        val textLayout: StaticLayout = createStaticLayout(content ?: "", textPaint, width, alignment)

        Logger2.info("RecordingShareDialogFragment", "StaticLayout line count: ${textLayout.lineCount}")
        val lines = textLayout.lineCount
        return if (lines > targetLines && textSize > 4) {
            createFittedLayout(content, textSize - 4, width, alignment, targetLines)
        } else {
            textLayout
        }
    }

    /**
     * Both branches use the same settings: 1.2× line spacing, no extra spacing, padding included
     * and no ellipsis, so overflow wraps and is never cut short.
     */
    private fun createStaticLayout(text: String, textPaint: TextPaint, width: Int, alignment: Layout.Alignment?): StaticLayout {
        val textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR
        val textLayout: StaticLayout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
                    .setAlignment(alignment)
                    .setLineSpacing(0f, 1.2f)
                    .setTextDirection(textDirection)
                    .setIncludePad(true)
                    .setEllipsizedWidth(0)
                    .setEllipsize(null)
                    .build()
        } else {
            textLayout = StaticLayout(text, textPaint, width, alignment, 1.2f, 0f, true)

        }
        return textLayout
    }

    private val canvasSize = 828
    private val logoWidth = 764
    private val logoHeight = 500
    private val coverTop = 62
    private val coverWidth = 400

    /**
     * 异步任务，调用ffmpeg进行合成视频
     */
    inner class EncodeTask(private val audioPath: String?, private val outputPath: String?) : Runnable {
        override fun run() {
            if (audioPath != null) {
                val startTime = System.currentTimeMillis()
                val myDuration = if (durationSeconds ?: 0 >= 600) 599 else durationSeconds ?: 0

                // -loop 1 repeats the still image, read at 0.1 fps as input. The audio is copied
                // without re-encoding, and the video is encoded with libopenh264 at 15 fps with a
                // GOP of 30. -t and -shortest bound the length, and -y overwrites the file at
                // audioPath.
                val ffmpegCmd = " -y -loop 1 -r 0.1 -i \"$imagePath\" -i \"$outputPath\" " + "-c:a copy -c:v libopenh264 -allow_skip_frames 1 -g 30 -r 15 -t $myDuration -shortest \"$audioPath\""
                Logger2.debug("RecordingShareDialogFragment", "ffmpeg cmd:::$ffmpegCmd")
                // EncodeCallback receives the duration so progress can be scaled against it.
                FfmpegRunner.getInstance().execute(ffmpegCmd, EncodeCallback(startTime, myDuration))
            }
        }

        inner class EncodeCallback(private val startTime: Long,
                                   private val duration: Int) : FfmpegRunner.FfmpegCallback {
            override fun onProcessStarted(process: Process) {
                // Stored so refreshSettings can destroy the process mid-encode.
                ffmpegProcess = process
            }

            override fun onEncodeFinished(success: Boolean) {
                Logger2.info("RecordingShareDialogFragment", "ffmpeg time: " + (System.currentTimeMillis() - startTime) / 1000 +
                        ", success: " + success)
                ffmpegProcess = null
                // Only the downloaded temp audio is deleted; a local source file is left alone.
                // The cover JPEG is always removed.
                if (!isLocalFile) FileUtils.deleteFile(outputPath!!)
                FileUtils.deleteFile(imagePath!!)
                if (success) {
                    (view as SettingsView?)?.showLoading()
                } else {
                    (view as SettingsView?)?.showMessage(ResourceUtils.getString(R.string.share_video_fail))
                }
            }

            override fun onEncodeProgress(isError: Boolean, line: String) {
                val endTime = parseTimeFromLine(line)
                // Skipping a zero time or zero duration avoids dividing by zero. For example,
                // 30000 ms into a 60 s clip gives 30000×50/1000/60+50 = 75.
                if (endTime != 0L && duration != 0) {
                    (view as SettingsView?)?.showErrorCode((endTime * 50f / 1000 / duration + 50).toInt())
                }
            }
        }
    }

}
