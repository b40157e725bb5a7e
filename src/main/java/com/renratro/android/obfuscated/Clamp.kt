/*
 * Forwards an Int clamp to MathUtils, and CheckResult flags callers that ignore the result.
 */
package com.renratro.android.obfuscated

import androidx.annotation.CheckResult
import androidx.core.math.MathUtils

@CheckResult
fun clamp(value: Int, lower: Int, upper: Int) = MathUtils.clamp(value, lower, upper)
