/*
 * Draws a card from bitmaps: a scaled background, then each character of cardId and expiryDate as
 * its own image, resolved from the name al_num plus that character and placed on a 432×260
 * reference layout. The first measure pass sizes the view from the screen width and computes digit
 * sizes and positions in setSizes. It then loads the background and starts loadCard, which fills
 * the two per-character caches on a background task and then invalidates. onDraw rotates the
 * canvas a quarter turn so the landscape layout fills the portrait view. It reads only the caches,
 * so characters not yet loaded are simply not drawn.
 */
package com.garvira.vpn.proxy.mask.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.valdetor.lib.utils.RxTaskRunner
import com.garvira.commonlibrary.AppContext
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.utils.BitmapLoader
import com.garvira.vpn.proxy.mask.utils.DensityUtils
import com.garvira.vpn.proxy.mask.utils.Size
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

class PremiumCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Digits are drawn left to right on a single line in groups of four; the value comes from the
     * first styled attribute and defaults to sixteen zeros.
     */
    var cardId = "0000000000000000"
        private set
    private var expiryDate = "0000"
    private val backgroundResId = R.drawable.al_premium
    /**
     * Both caches are filled by prepareNumbers on a background task and read by onDraw on the UI
     * thread; once created, a character's entry is kept, even if the digit sizes change later.
     */
    private val idBitmapCache = ConcurrentHashMap<Char, Bitmap?>()
    private val dateBitmapCache = ConcurrentHashMap<Char, Bitmap?>()
    private var cardBitmap: Bitmap? = null
    private val idNumSize = Size()
    private var dateNumSize = Size()
    private var firstNumPoint = PointF()
    private var firstDatePoint = PointF()
    /**
     * Extra horizontal gap added before each group of four card digits, scaled like the other
     * positions.
     */
    private var firstNumWidthOffset = 0f
    private var dateSpacing = 0f
    private var loadSubscription: Disposable? = null

    init {
        readAttributes(attrs, defStyleAttr)
    }


    private fun drawRows(canvas: Canvas) {
        // Ceiling division into groups of four: 16 characters give 4 groups, and 18 give 5, the
        // last holding 2.
        val rows = if (cardId.length % 4 == 0) cardId.length / 4 else cardId.length / 4 + 1
        for (i in 0 until rows) {
            drawRow(canvas, i)
        }
    }

    private fun drawFirstDate(canvas: Canvas) {
        // The first pair: characters 0 and 1 sit side by side, one date-digit width apart;
        // expiryDate needs at least four characters for both pairs.
        drawBitmapAt(canvas, dateBitmapCache[expiryDate[0]], firstDatePoint.x, firstDatePoint.y)
        drawBitmapAt(
            canvas,
            dateBitmapCache[expiryDate[1]], firstDatePoint.x + dateNumSize.width,
            firstDatePoint.y
        )
    }
    private fun drawSecondDate(canvas: Canvas) {
        // The second pair starts after two date-digit widths plus dateSpacing; e.g. with a 10 px
        // digit and 16 px spacing it begins 36 px right of firstDatePoint.x.
        val x = firstDatePoint.x + dateNumSize.width * 2 + dateSpacing
        drawBitmapAt(canvas, dateBitmapCache[expiryDate[2]], x, firstDatePoint.y)
        drawBitmapAt(canvas, dateBitmapCache[expiryDate[3]], x + dateNumSize.width, firstDatePoint.y)
    }

    private fun drawBitmapAt(canvas: Canvas, bitmap: Bitmap?, x: Float, y: Float) {
        // A null bitmap, such as one not loaded yet, is skipped rather than drawn.
        bitmap?.let {
            canvas.drawBitmap(bitmap, x, y, null)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        drawBitmapAt(canvas, cardBitmap, 0f, 0f)
    }

    private fun drawDate(canvas: Canvas) {
        drawFirstDate(canvas)
        drawSecondDate(canvas)
    }

    private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            // Index 0 is the card id and index 1 the expiry date; an absent value keeps the
            // default string.
            context.obtainStyledAttributes(attrs, R.styleable.PremiumCard, defStyleAttr, 0).apply {
                cardId = getString(0) ?: "0000000000000000"
                expiryDate = getString(1) ?: "0000"
                recycle()
            }
        }
    }


    private fun loadCard(reloadBitmap: Boolean) {
        // Disposes the subscription of any previous load before starting the next one.
        loadSubscription?.dispose()
        loadSubscription = RxTaskRunner.runAsync(Callable {
            try {
                if (reloadBitmap) {
                    cardBitmap = createBitmap(backgroundResId, height, width)
                }
                // Errors are logged inside the task and not rethrown, so the completion consumer
                // still runs and invalidates with whatever the caches hold.
                prepareNumbers()
            } catch (e: Exception) {
                Logger.errorTagged("PremiumCard", e.message)
            }
        }, Consumer<Any> { invalidate() }, ErrorLogger)

    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.errorTagged("PremiumCard", t.message)
        }
    }

    /**
     * Returns the cached bitmap for a character, or loads the image named al_num plus that
     * character at the given size and stores it; e.g. '7' loads al_num7. A cache hit ignores size.
     */
    private fun getNumberBitmap(char: Char, cache: ConcurrentHashMap<Char, Bitmap?>, size: Size): Bitmap {
        return cache[char] ?: createBitmap(AppContext.getDrawableId("al_num$char"),
            size.width.toInt(), size.height.toInt()).also {
            cache[char] = it
        }
    }

    private fun getIdBitmap(char: Char) = getNumberBitmap(char, idBitmapCache, idNumSize)
    private fun getDateBitmap(char: Char) = getNumberBitmap(char, dateBitmapCache, dateNumSize)


    /**
     * Warms both caches for every character, so onDraw never has to load a bitmap itself.
     */
    private fun prepareNumbers() {
        Logger.debugTagged("PremiumCard", "prepare numbers")
        for (id in cardId) {
            getIdBitmap(id)
        }
        for (id in expiryDate) {
            getDateBitmap(id)
        }

    }

    /**
     * Scales all metrics from a 432×260 reference card; e.g. for height 130 a card digit is 21
     * tall and about 9.2 wide, and a date digit is 11.5 tall.
     */
    private fun setSizes(width: Int, height: Int) {
        idNumSize.height = 42f * height / 260f
        idNumSize.width = idNumSize.height * 0.4390244f
        Logger.info(TAG, "idNumSize $idNumSize")

        dateNumSize.height = 23f * height / 260f
        dateNumSize.width = dateNumSize.height * 0.4390244f
        Logger.info(TAG, "dateNumSize $dateNumSize")


        firstNumPoint.x = 27.3f * width / 432f
        firstNumPoint.y = 160f * height / 260f
        Logger.info(TAG, "firstNumLeftPoint $firstNumPoint")

        firstDatePoint.x = 209.3f * width / 432f
        firstDatePoint.y = 218.6f * height / 260f
        firstNumWidthOffset = 24f * width / 432f
        dateSpacing = 15.7f * width / 432f
        Logger.info(TAG, "firstDateLeftPoint $firstDatePoint")

        // The background loads here, on the thread running onMeasure; loadCard is told not to
        // reload it, so only the digit bitmaps go to the background task.
        cardBitmap = createBitmap(backgroundResId, width, height)
        loadCard(false)
    }


    private fun getRowLength(row: Int): Int {
        // Characters remaining from this group on: with 18 characters, group 4 starts at index 16
        // and gets 2.
        val maxRowLength = cardId.length - row * 4
        return if (maxRowLength >= 4) 4 else maxRowLength
    }

    private fun drawRow(canvas: Canvas, row: Int) {
        for (i in 0 until getRowLength(row)) {
            drawDigit(canvas, row, i)
        }
    }

    private fun drawDigit(canvas: Canvas, row: Int, digit: Int) {
        val id = cardId[row * 4 + digit]
        // x = start + group × group gap + overall index × digit width, and all digits share
        // firstNumPoint.y; e.g. group 1, digit 2 is index 6, so it sits one group gap plus six
        // digit widths right of the start.
        idBitmapCache[id]?.let {
            canvas.drawBitmap(
                it,
                firstNumPoint.x + row * firstNumWidthOffset + ((row * 4 + digit) * idNumSize.width),
                firstNumPoint.y, null
            )
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The card is laid out in landscape and rotated into the portrait view.
        canvas?.run {
            save()
            rotate(90f)
            // Rotating and then shifting by the canvas width W sends a layout point (x, y) to (W −
            // y, x), so the landscape card's top edge runs down the view's right side.
            translate(0f, -width.toFloat())
            drawBackground(this)
            drawRows(this)
            drawDate(this)
            restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes itself only while it has no laid-out size, ignoring the measure specs: with
        // screenWidth 1080 the card is 700×421 in landscape, and the view is measured 421 wide by
        // 700 tall.
        if (width == 0 || height == 0) {
            val width = (DensityUtils.screenWidth * 0.6486486f).toInt()
            val height = (width * 260f / 432f).toInt()
            setMeasuredDimension(height, width)
            Logger.info(TAG, "width : $width  /  height : $height")

            setSizes( width,height)
        } else {
            // Once laid out, the current size is kept and setSizes is not rerun.
            setMeasuredDimension(width, height)
        }
    }

    private fun createBitmap(resId: Int, width: Int, height: Int): Bitmap {
        return BitmapLoader.loadScaled(resId, width, height)
    }

    companion object {
        private const val TAG = "PremiumCard"
    }

}
