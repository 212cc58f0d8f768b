/*
 * Builds the registration screen: a logo and heading above a scrolling list. Through a
 * ConcatAdapter the list joins a note row, one input row per form field and a submit button. Typed
 * values live in the activity-scoped view model, indexed like options. On submit, every field must
 * have text and the third must look like an email before the view model's submit action starts.
 * The observed view model state then shows or hides a loading dialog or finishes the activity.
 */
package app.form

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import app.rating.LoadingDialog
import app.ui.createImageButton
import app.ui.createSubtitle
import app.ui.support.DrawableUtils
import app.ui.support.LifecycleViewGroup
import app.ui.support.TextViewAdapter
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.getStringRes
import app.ui.support.hideKeyboard
import app.ui.support.layoutWithGravity
import app.ui.support.setFontWeight
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.viewmodel.launchWithState
import com.cydetro.common.ToastUtils

internal class RegisterFormView(context: Context) : LifecycleViewGroup(context) {
    /**
     * This order sets both the row order and the view model index each field writes; submitForm
     * reads index 2 as the email.
     */
    val options =
        arrayOf(
            FormField(R.string.btn_text1, R.string.reg_hint1),
            FormField(R.string.edt_one_vale, R.string.reg_hint2),
            FormField(R.string.edt_three_vale, R.string.reg_hint3),
            FormField(R.string.btn_text2, R.string.reg_hint4)
        )
    /**
     * Created lazily, so no dialog exists until a state change first touches it.
     */
    private val progressDialog: LoadingDialog by lazy { LoadingDialog(context) }
    private val viewModel: CopyrightFormViewModel by (getContext() as ComponentActivity).viewModels()
    val logoView = createImageButton(R.drawable.logo_icon)
    val headerView = createSubtitle(R.string.reg_form_heading)
    val noteView =
        ViewFactory.createTextView(this, 0, 0, Builder@ { view: TextView ->
            view.setMarginsWithDefaults(bottom = dpToPx(24))
            view.setTextSize(12f)
            view.setTextColor(view.getColorCompat(R.color.white_inactive_alpha))
            view.setFontWeight(400)
            view.text =
                context.getString(
                    R.string.reg_form_note,
                    view.getStringRes(R.string.btn_password)
                )
        }, 3)
    val submitButton =
        ViewFactory.createSizedTextView(MATCH_PARENT, dpToPx(50), this, Builder@ { view: TextView ->
            view.setMarginsWithDefaults(top = dpToPx(16), bottom = dpToPx(32))
            view.setText(R.string.login)
            view.setTextSize(20f)
            view.gravity = Gravity.CENTER
            view.setTextColor(view.getColorCompat(R.color.black))
            view.setFontWeight(600)
            DrawableUtils.applyFillBackground(view, fillColor = -0x1, cornerRadius = dpToPxFloat(25))
            view.setOnDebouncedClickListener { submitForm() }
        }, false)
    val fieldList =
        ViewFactory.createRecyclerView(0, 7, this, { v: RecyclerView ->
            v.setPadding(dpToPx(16), dpToPx(6), dpToPx(16), 0)
            v.clipToPadding = false
            v.adapter =
                ConcatAdapter(
                    TextViewAdapter(noteView),
                    ItemAdapter(options),
                    TextViewAdapter(submitButton)
                )
            v.overScrollMode = View.OVER_SCROLL_NEVER
        }, false)

    override fun setupViews() {
        // Observed with this view as the lifecycle owner; a finished state closes the activity,
        // and any state that is neither loading nor finished hides the dialog.
        viewModel.state.observe(this@RegisterFormView) { state ->
            if (state != null) {
                when {
                    state.isLoading() -> progressDialog.show()
                    state.isFinished() -> (context as? ComponentActivity)?.finish()
                    else -> progressDialog.dismiss()
                }
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val logoMargins = logoView.layoutParams as? MarginLayoutParams
        logoView.layoutWithGravity(
            logoMargins?.leftMargin ?: 0,
            logoMargins?.topMargin ?: 0,
            Gravity.START
        )

        val headerMargins = headerView.layoutParams as? MarginLayoutParams
        headerView.layoutWithGravity(
            headerMargins?.leftMargin ?: 0,
            headerMargins?.topMargin ?: 0,
            Gravity.CENTER_HORIZONTAL
        )

        // The list's top follows the header's bottom plus the list's own top margin.
        val fieldMargins = fieldList.layoutParams as? MarginLayoutParams
        fieldList.layoutWithGravity(
            fieldMargins?.leftMargin ?: 0,
            headerView.bottom + (fieldMargins?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        measureChild(logoView, widthMeasureSpec, heightMeasureSpec)
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec)
        val headerHeight = headerView.getOuterHeight()
        // The header's outer height is passed as used height, so the list gets only the space left
        // below the header; for example, an 800px spec and a 120px header leave it at most 680px
        // minus its margins.
        measureChildWithMargins(
            fieldList,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            headerHeight,
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private fun submitForm() {
        hideKeyboard()
        // Stops at the first empty field: it shows that field's hint as a toast and marks only
        // that row, so any later empty fields are reported on later taps.
        options.forEachIndexed { index, option ->
            if (viewModel.values[index].isEmpty()) {
                ToastUtils.showToast(this, option.hintRes)
                // Payload 1 tells the field to show its empty-field hint color.
                fieldList.adapter?.notifyItemChanged(index + 1, 1)
                return
            }
        }
        val email = viewModel.values[2]
        // The pattern requires word characters, dots or hyphens before the @ and a domain ending
        // in a dot plus two or more letters, so a value with no dot after the @ is refused.
        if (!Regex("^([\\w.-]+)@[a-zA-Z\\d.-]+\\.[a-zA-Z]{2,}$").matches(email)) {
            ToastUtils.showToast(this, R.string.msg_incorrect_email_id)
        } else {
            // Reached only when every field has text and the email matches.
            launchWithState(viewModel, viewModel.state) { viewModel.submitAction() }
        }
    }
}
