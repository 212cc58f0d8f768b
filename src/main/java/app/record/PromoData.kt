package app.record

import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.base.BaseApp
import com.cydetro.ralnerix.R

/** The voice test cards of the my-voice page: their texts, picture and background gradient. */
enum class PromoData(
    @StringRes private val titleRes: Int,
    @StringRes private val subtitleRes: Int,
    @DrawableRes val imageRes: Int,
    @ArrayRes val gradientColorsRes: Int,
) {
    SING_TEST(R.string.promo_sing_test_title, R.string.promo_sing_test_subtitle, R.drawable.ic_promo_sing_test, R.array.promo_sing_test_gradient),
    CELEBRITY_TEST(R.string.promo_celebrity_test_title, R.string.promo_celebrity_test_subtitle, R.drawable.ic_promo_celebrity_test, R.array.promo_celebrity_test_gradient);

    val title: String get() = BaseApp.getInstance().getString(titleRes)
    val subtitle: String get() = BaseApp.getInstance().getString(subtitleRes)
}
