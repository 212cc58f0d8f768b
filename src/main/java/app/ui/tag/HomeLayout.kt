/*
 * Builds the home screen as a custom view group that places its children by hand: onMeasure sizes
 * them in a fixed order and onLayout stacks them top to bottom, each below the previous one's
 * bottom edge. The init block ties the widgets to the activity-scoped MainViewModel and to two
 * database flows: the prompt, categories, voices and model id drive the prompt field, both lists
 * and the generate button, while the latest user generation drives the cover card. A click on
 * generate checks the prompt and the free-generation quota before calling generate(), and the
 * generateResult observer then shows a loading dialog, a result bottom sheet or an error toast.
 * When attached, the overlay and the generate button move into the parent FrameLayout so they stay
 * pinned to the bottom.
 */
package app.ui.tag

import app.analytics.EventLogger
import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.toColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.subs.VipStatus
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.generate.GenerationCardLayout
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.showToast
import com.tencent.mmkv.MMKV
import config.PaywallConfig
import app.rating.LoadingDialog
import kotlinx.coroutines.launch
import app.ui.main.MainViewModel
import app.ralnerix.room.CoverModel
import app.alipay.VipManager
import result.GenerateResultLayout
import app.ui.support.applyGradient
import app.ui.support.applyGradientOnLayout
import app.ui.support.applyRipple
import app.ui.support.centerY
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.endOffset
import app.ui.support.getColorCompat
import app.ui.support.getStringRes
import app.ui.support.halfMeasuredHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.recyclerView
import app.ui.support.setFontWeight
import app.ui.support.setGradientTextColors
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.view
import app.ui.GradientTextStyler
import app.ui.RecyclerSetup
import app.ui.primaryButton
import app.ui.setButtonEnabled
import app.ui.showBottomSheet
import app.media.FeatureFlags
import app.media.loadImageUrl
import app.media.openVipGuide
import app.media.setValueOnMainThread
import app.widget.DismissHandler
import app.analytics.logEvent2
import app.ui.main.generate
import app.ui.support.LifecycleViewGroup
import com.cydetro.ralnerix.room.getGenerationId
import com.cydetro.ralnerix.room.getSrcTitle
import com.cydetro.ralnerix.room.subtitle
import java.util.concurrent.atomic.AtomicInteger
import com.cydetro.ralnerix.R

class HomeLayout(context: Context) : LifecycleViewGroup(context) {
    /**
     * Gates the one-time success notification for the latest cover: it starts at 0 and is
     * incremented once when a successful generation is first seen, and nothing here decrements it.
     */
    private val pendingCoverLoads: AtomicInteger = AtomicInteger(0)

    /**
     * Scoped to the hosting ComponentActivity, so this layout shares one MainViewModel instance
     * with anything else that asks the same activity for it; the context must be a
     * ComponentActivity or this cast throws.
     */
    val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()

    /**
     * Created only when the first loading result arrives, then reused for every later submit.
     */
    private val progressDialog: LoadingDialog by lazy { LoadingDialog(context) }

    /**
     * Only exists when FeatureFlags.adEnabled is set; onMeasure and onLayout reach it through let,
     * so a null value is simply skipped.
     */
    private val adView: TextView? = if (FeatureFlags.adEnabled) {
        textView {
            setMarginsWithDefaults(this, leftMargin = dpToPx(16), topMargin = dpToPx(8))
            setText(R.string.brand_name)
            textSize = 20f
            setFontWeight(this, 900)
            setGradientTextColors(this, R.array.ad_title_gradient, R.array.ad_title_gradient_positions)
            compoundDrawablePadding = dpToPx(5)
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_ad_title, 0, 0, 0)
        }
    } else {
        null
    }

    private val topBar: TextView = textView(init = GradientTextStyler(R.string.home_top_title))

    /**
     * Starts GONE and only becomes visible once the user DAO flow emits a generation.
     */
    private val coverPicker: GenerationCardLayout = GenerationCardLayout(context).apply {
        setMarginsWithDefaults(
            this,
            dpToPx(16),
            dpToPx(24),
            dpToPx(16)
        )
        visibility = View.GONE
    }.also { addView(it) }

    /**
     * Shown only to non-VIP users; the VIP observer in init toggles its visibility.
     */
    private val settingsButton: AppCompatImageView = imageView {
        setMarginsWithDefaults(this, topMargin = dpToPx(2), rightMargin = dpToPx(10))
        val padding = dpToPx(6)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_home_vip)
        applyRipple(this)
        setOnDebouncedClickListener(VipClickListener(this))
    }

    private val titleView: TextView = textView {
        setMarginsWithDefaults(
            this,
            leftMargin = dpToPx(16),
            topMargin = dpToPx(24)
        )
        setText(R.string.home_song_title)
        setTextColor(-1)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_home_song, 0, 0, 0)
        compoundDrawablePadding = dpToPx(4)
    }

    private val historyButton: AppCompatImageView = imageView {
        setMarginsWithDefaults(this, rightMargin = dpToPx(6))
        val padding = dpToPx(10)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_home_local_file)
        setOnDebouncedClickListener(LocalFileClickListener(context))
    }

    /**
     * A non-editable TextView: its text comes from viewModel.prompt, and a click hands off to
     * PromptClickListener.
     */
    private val promptInput: TextView = textView(MATCH_PARENT, dpToPx(40)) {
        setMarginsWithDefaults(this, dpToPx(16), dpToPx(16), dpToPx(16))
        setHint(R.string.home_prompt_hint)
        includeFontPadding = false
        textSize = 12f
        setTextColor(-1)
        setHintTextColor(getColorCompat(R.color.hint_text))
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dpToPx(16), 0, dpToPx(16), 0)
        applyGradient(this, dpToPxFloat(12), getColorCompat(R.color.input_fill), dpToPx(0.5), getColorCompat(R.color.input_stroke))
        setOnDebouncedClickListener(PromptClickListener(context))
    }

    /**
     * Visible only while a prompt is set; onLayout draws it over the right end of the prompt
     * field.
     */
    private val clearButton: AppCompatImageView = imageView {
        setMarginsWithDefaults(this, rightMargin = dpToPx(8))
        val padding = dpToPx(8)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_prompt_clear)
        applyRipple(this)
        setOnDebouncedClickListener(ClearClickListener(this@HomeLayout))
    }

    /**
     * Offered only while no prompt is chosen; onMeasure takes its full width off the prompt
     * field's width.
     */
    private val emptyHint: TextView = textView(WRAP_CONTENT, dpToPx(40)) {
        setMarginsWithDefaults(this, leftMargin = dpToPx(12))
        setPadding(dpToPx(18), 0, dpToPx(18), 0)
        setText(R.string.home_random_song)
        setTextColor(-1)
        textSize = 12f
        gravity = Gravity.CENTER
        val colors = context.resources.getIntArray(R.array.hint_button_gradient)
        applyGradientOnLayout(this, dpToPxFloat(12), colors)
        setOnDebouncedClickListener(EmptyHintClickListener(context, this@HomeLayout))
    }

    private val sectionText: TextView = textView {
        setMarginsWithDefaults(this, leftMargin = dpToPx(16), topMargin = dpToPx(20))
        setText(R.string.home_voice_title)
        setTextColor(-1)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_home_voice, 0, 0, 0)
        compoundDrawablePadding = dpToPx(4)
    }

    private val historyAdapter = TagAdapter()

    /**
     * Horizontal strip fed by viewModel.categories; clipToPadding is off so items can scroll
     * through the 12dp padding.
     */
    private val historyList: RecyclerView = recyclerView(MATCH_PARENT, WRAP_CONTENT) {
        val padding = dpToPx(12)
        setPadding(padding, padding, padding, padding)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = historyAdapter
        clipToPadding = false
        addItemDecoration(DividerDecoration())
    }

    private val coverAdapter = CoverAdapter()

    /**
     * Fed by viewModel.voices and reported as the nested scrolling child, so it is the list that
     * scrolls inside this layout.
     */
    private val coverList: RecyclerView = recyclerView(nestedScrollingEnabled = true, block = RecyclerSetup(coverAdapter)).also {
        it.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(60))
    }

    /**
     * Dark gradient strip that sits behind the generate button once both are moved into the parent
     * frame.
     */
    private val overlayView: View = view(MATCH_PARENT, dpToPx(78), this, false) {
        background = GradientDrawable().apply {
            colors = intArrayOf("#91000000".toColorInt(), Color.BLACK)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }

    /**
     * Starts disabled; the modelId observer enables it only when a usable model is selected.
     */
    private val generateButton = primaryButton(R.string.home_generate).apply {
        setMarginsWithDefaults(
            this,
            leftMargin = dpToPx(16),
            rightMargin = dpToPx(16),
            bottomMargin = dpToPx(20)
        )
    }.also { setButtonEnabled(it, false) }.also {
        it.setOnDebouncedClickListener { onGenerateClick(this) }
    }

    init {

        // Animates children as they change visibility, such as the clear button and empty hint
        // swapping when the prompt changes.
        layoutTransition = LayoutTransition()

        val owner = context as LifecycleOwner

        // A null prompt clears the field and shows the random-song hint; a set prompt shows its
        // title, the clear button and a wider end padding.
        viewModel.prompt.observe(owner, Observer { song ->
            if (song == null) {
                promptInput.text = ""
                promptInput.setPadding(dpToPx(16), 0, dpToPx(16), 0)
                clearButton.visibility = View.GONE
                emptyHint.visibility = View.VISIBLE
            } else {
                promptInput.text = song.title
                promptInput.setPaddingRelative(dpToPx(16), 0, dpToPx(48), 0)
                clearButton.visibility = View.VISIBLE
                emptyHint.visibility = View.GONE
            }
        })

        viewModel.categories.observe(owner, Observer { list ->
            historyAdapter.submitList(list)
        })

        viewModel.voices.observe(owner, Observer { list ->
            coverAdapter.submitList(list)
        })

        viewModel.modelId.observe(owner, Observer { modelId: String? ->
            val enabled = modelId != null && modelId.length != 0 && modelId != "my_voice"
            setButtonEnabled(generateButton, enabled)
        })

        // Collects only while the owner is at least STARTED, because flowWithLifecycle stops
        // collecting below that state and restarts when it returns.
        owner.lifecycleScope.launch {
            RalneRixDatabase.Companion.instance.getTaskDao().observeAll()
                .flowWithLifecycle(owner.lifecycle)
                .collect { list ->
                    if (viewModel.category == "my_voice") {
                        // Rebuilds the voice list only when the "my_voice" category is active: the
                        // default model comes first, then one entry per stored task.
                        val voiceModels = listOf(CoverModel.defaultModel) + list.map { it.toVoiceModel() }
                        // Marks the entry whose id matches the current modelId so the adapter
                        // shows it as selected; if none match, nothing is marked.
                        val selected = voiceModels.firstOrNull { it.modelId == viewModel.modelId.value }
                        selected?.selected = true
                        // Assigning voices fires the voices observer above, which hands the new
                        // list to coverAdapter.
                        viewModel.voices.value = voiceModels
                    }
                }
        }

        owner.lifecycleScope.launch {
            RalneRixDatabase.Companion.instance.getUserDao().observeAll()
                .flowWithLifecycle(owner.lifecycle)
                .collect { list ->
                    val generation = list.getOrNull(0)
                    coverPicker.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                    coverPicker.generation = generation
                    coverPicker.visibility = if (generation != null) View.VISIBLE else View.GONE
                    if (generation != null) {
                        val coverLayout = coverPicker
                        loadImageUrl(coverLayout.imageView, generation.srcId)

                        coverLayout.titleView.setText(generation.getSrcTitle())
                        coverLayout.subtitleView.setText(generation.subtitle)

                        // Three card states: success shows a done label on an enabled card; a
                        // code-1910 failure shows a failed label on an enabled card with the
                        // alternate background; anything else shows a processing label on a
                        // disabled card.
                        val succeeded = generation.isSuccess()
                        val normalBg = coverLayout.borderDrawable
                        val statusView = coverLayout.statusView
                        if (succeeded) {
                            coverLayout.setEnabled(true)
                            coverLayout.setBackground(normalBg)
                            statusView.setText(coverLayout.getStringRes(R.string.cover_status_done))
                            statusView.setTextColor(coverLayout.getColorCompat(R.color.status_done_text))
                        } else if (generation.isCode1910Failure()) {
                            coverLayout.setEnabled(true)
                            coverLayout.setBackground(coverLayout.backgroundDrawable)
                            statusView.setText(coverLayout.getStringRes(R.string.cover_status_failed))
                            statusView.setTextColor(coverLayout.getColorCompat(R.color.status_done_text))
                        } else if (!generation.isCode1910Failure() && !generation.isSuccess()) {
                            coverLayout.setEnabled(false)
                            coverLayout.setBackground(normalBg)
                            statusView.setText(coverLayout.getStringRes(R.string.cover_status_processing))
                            statusView.setTextColor(coverLayout.getColorCompat(R.color.status_processing_text))
                        }
                    }

                    // A successful latest cover is handled only once per layout.
                    if (generation != null && pendingCoverLoads.get() <= 0 && generation.isSuccess()) {
                        // Incrementing before launching means that later emissions of the same or
                        // newer successful generations skip this block for the rest of this
                        // layout's life.
                        pendingCoverLoads.getAndIncrement()
                        (this@HomeLayout.context as? ComponentActivity)?.lifecycleScope?.launch {
                            notifyGenerationSucceeded(generation, this@HomeLayout)
                        }
                    }
                }
        }

        VipStatus.vipLiveData.observe(owner, Observer { isVip ->
            settingsButton.visibility = if (!isVip) View.VISIBLE else View.GONE
            if (isVip) {
                PaywallConfig.onVipActivated()
            }
        })

        viewModel.generateResult.observe(owner, Observer { result ->
            if (result == null) return@Observer
            val loading = result.isLoading()
            if (loading) {
                progressDialog.setMessageRes(R.string.home_generate_submitting)
                progressDialog.show()
            } else if (result.isSuccess()) {
                progressDialog.dismiss()
                val resultLayout = GenerateResultLayout(context)
                val data = result.data
                if (data != null) {
                    resultLayout.titleView.text = data.getSrcTitle()
                    resultLayout.subtitleView.text = data.subtitle
                    // The remaining minutes fill the estimate string, and observeStatus keeps the
                    // sheet tracking that generation's progress.
                    val minutes = data.getRemainingMinutes()
                    resultLayout.countView.text = resultLayout.context.getString(R.string.cover_estimated_minutes, minutes)
                    resultLayout.observeStatus(data.getGenerationId())
                }
                // The sheet's dismissal is handled by DismissHandler with this layout and the
                // value 2.
                showBottomSheet(resultLayout).setOnDismissListener(DismissHandler(this, 2))
            } else {
                progressDialog.dismiss()
                // Only code 1906 gets its own toast; other failures close the dialog silently.
                if (result.code() == 1906) {
                    showToast(this, R.string.generate_code_1906)
                }
                // Clearing the value keeps LiveData from replaying this failure to an observer
                // that subscribes later.
                setValueOnMainThread(viewModel.generateResult, null)
            }
        })
    }

    /**
     * Receives this layout as view and reads everything through it; an empty prompt stops here
     * with a toast.
     */
    private fun onGenerateClick(view: HomeLayout) {
        val text = view.promptInput.text.toString()
        if (text.isEmpty()) {
            showToast(view, R.string.home_prompt_empty)
            return
        }

        EventLogger.logEvent2("home_generate_click", view.viewModel.modelId.value, text = text)
        // The prompt is saved as lastSearch and the click is logged even when the paywall then
        // blocks the request.
        view.viewModel.lastSearch = text
        // Blocks only users that neither VIP source reports as VIP and whose stored generate_count
        // has reached the free limit; with a limit of 3, a count of 3 opens the guide and a count
        // of 2 proceeds.
        if (!VipStatus.isVip() && VipManager.vipStatus.value != true &&
            MMKV.defaultMMKV().getInt("generate_count", 0) >= PaywallConfig.freeGenerateLimit
        ) {
            // Requires the hosting context to be MainActivity so its vipGuideLauncher can receive
            // the guide result.
            val activity = view.context as MainActivity
            activity.openVipGuide("NoFreeCount", activity.vipGuideLauncher)
            return
        }

        view.viewModel.generate()
    }

    override fun getNestedScrollingChildView(): RecyclerView {
        return coverList
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventLogger.logEvent2("home_page_show")
        // The overlay and the generate button are pinned to the bottom of the parent frame.
        listOf(overlayView, generateButton).forEach {
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            // The FrameLayout copy constructor keeps the margins set at creation, so only the
            // gravity has to be added here.
            val params = FrameLayout.LayoutParams(layoutParams)
            params.gravity = Gravity.BOTTOM
            it.layoutParams = params
            val parent = parent
            (parent as? FrameLayout)?.addView(it)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each child is placed at its own left and top margin; those with END gravity (the VIP and
        // history buttons) pass their right margin instead.
        topBar.layoutWithGravity(
            (topBar.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (topBar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )
        coverPicker.layoutWithGravity(
            (coverPicker.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            topBar.bottom + ((coverPicker.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        adView?.let { ad ->
            ad.layoutWithGravity(
                (ad.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                (ad.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                Gravity.START
            )
        }
        settingsButton.layoutWithGravity(
            (settingsButton.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
            (settingsButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.END
        )

        // Starts below the top bar plus the cover card's full outer height, so the section shifts
        // with the card.
        titleView.layoutWithGravity(
            (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            topBar.bottom + coverPicker.outerHeight + ((titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        // Vertically centred on the title row: its top is the title's centre minus half its own
        // measured height.
        historyButton.layoutWithGravity(
            (historyButton.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
            titleView.centerY - historyButton.halfMeasuredHeight,
            Gravity.END
        )
        promptInput.layoutWithGravity(
            (promptInput.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            titleView.bottom + ((promptInput.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        // The clear button sits inside the right edge of the prompt field. It is the reason a
        // non-null prompt sets a 48dp end padding on the prompt, so the title text does not run
        // under the button.
        clearButton.layoutWithGravity(
            promptInput.endOffset - clearButton.outerWidth,
            promptInput.centerY - clearButton.halfMeasuredHeight,
            Gravity.START
        )
        // Placed just right of the prompt field, top-aligned with it, in the width that onMeasure
        // set aside.
        emptyHint.layoutWithGravity(
            promptInput.endOffset + ((emptyHint.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            promptInput.top,
            Gravity.START
        )
        sectionText.layoutWithGravity(
            (sectionText.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            promptInput.bottom + ((sectionText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        // Each lower section starts at the bottom of the one above it plus its own top margin, so
        // measured heights set the whole vertical stack.
        historyList.layoutWithGravity(
            (historyList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            sectionText.bottom + ((historyList.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        coverList.layoutWithGravity(
            (coverList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            historyList.bottom + ((coverList.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Order matters: emptyHint is measured before promptInput because its outer width is
        // passed as used width, and historyList before coverList because its outer height is
        // subtracted from the height left for coverList.
        measureChild(topBar, widthMeasureSpec, heightMeasureSpec)
        adView?.let { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        measureChildWithMargins(coverPicker, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(settingsButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(historyButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(emptyHint, widthMeasureSpec, heightMeasureSpec)
        // The prompt field gets the width left after the hint; for example, a 360dp-wide parent
        // with an 80dp hint leaves about 280dp, minus the prompt's own margins.
        measureChildWithMargins(promptInput, widthMeasureSpec, emptyHint.outerWidth, heightMeasureSpec, 0)
        measureChild(clearButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(sectionText, widthMeasureSpec, heightMeasureSpec)
        measureChild(historyList, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(coverList, widthMeasureSpec, 0, heightMeasureSpec, historyList.outerHeight)
        // Reports the incoming measure specs as the size of this view group.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
