/*
 * Draws a bracketing progress display: a ruler with one tick per shot, a row of exposure signs
 * under it, and two numeric readouts for the current shot and the total. bracketingProgress
 * collects three StateFlows as Compose state, so a new value on any of them recomposes the ruler
 * and the readouts. The private helpers take plain Ints and hold no state. progressRuler picks a
 * tick style for each shot and a label set for each direction, and the tick helpers share one
 * footprint so the spacing stays even.
 */
package bracketing


import com.jallalio.unleashed.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.layout.FontWeight
import app.layout.tstarProFontFamily

@Composable
fun bracketingProgress(numberOfShotsFlow: kotlinx.coroutines.flow.StateFlow<Int>,
                       currentShotFlow: kotlinx.coroutines.flow.StateFlow<Int>,
                       bracketingDirectionFlow: kotlinx.coroutines.flow.StateFlow<Int>) {

    // Each collectAsState read makes this function recompose when its flow emits, and the latest
    // values are passed down to the helpers.
    val numberOfShots by numberOfShotsFlow.collectAsState()
    val currentShot by currentShotFlow.collectAsState()
    val bracketingDirection by bracketingDirectionFlow.collectAsState()


    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.gray_00000000))
    )
    {
        // Inside the Column, weight(1f) gives the ruler whatever height is left after the text row
        // is measured.
        progressRuler(numberOfShots, currentShot, Modifier.weight(1f).padding(horizontal = 50.dp), bracketingDirection)

        // Add Text Display ------------------------------------------------------------------------------------------------------
        progressText(numberOfShots, currentShot)
    }

}


@Composable
private fun progressText(numberOfShots:Int, currentShot: Int, modifier: Modifier = Modifier)
{
    // Add Text Display Row
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        infoText(label = stringResource(id = R.string.current_shot), value = currentShot.toString())
        infoText(label = stringResource(id = R.string.number_of_shots), value = numberOfShots.toString())
    }
}

@Composable
private fun progressRuler(numberOfShots:Int, currentShot: Int, modifier: Modifier = Modifier, bracketingDirection: Int)
{
    Column(
        modifier = modifier
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center
    ) {

        // The 6 dp padding plus half of a 4 dp tick puts the outer tick centers 8 dp in from each
        // edge. That matches the centers of the 16 dp wide labels in the row below, so the signs
        // sit under the end ticks.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // A count of zero or less gives an empty range, so no ticks are drawn.
            for (i in 1..numberOfShots) {

                // when takes the first branch that matches. The current-shot style therefore wins
                // over the end and center styles, and with a single shot the branch for 1 is taken
                // before the numberOfShots branch.
                when (i) {
                    // i counts from 1 but currentShot is compared as zero-based. A currentShot of
                    // 0 highlights the first tick, and a currentShot equal to numberOfShots
                    // highlights none.
                    currentShot + 1 -> currentLine()
                    1 -> largeLine()  // First and last shots get a large line unless one of them is the current one
                    numberOfShots -> largeLine()
                    // Integer division finds the middle tick: 5 shots give 5/2+1 = 3. With 4 shots
                    // this is tick 3 of 4, and with 2 shots it equals numberOfShots, so the
                    // earlier branch already applies.
                    numberOfShots / 2 + 1 -> {

                        // On Center Large 0 Shots
                        if (bracketingDirection == 1) {
                            largeLine()
                        } else {
                            smallLine()
                        }
                    }

                    else -> smallLine()
                }



            }
        }


        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // SpaceBetween puts two labels at the ends and a third one in the middle. Any
            // direction other than 0, 1 or 2 leaves this row empty.
            when (bracketingDirection){
                0 -> {
                    underLineText("-")
                    underLineText("0")
                }
                1 -> {
                    underLineText("-")
                    underLineText("0")
                    underLineText("+")
                }
                2 -> {
                    underLineText("0")
                    underLineText("+")
                }
                else -> {}
            }
        }
    }
}

@Composable
private fun infoText(label: String, value:String)
{
    // The fixed 100 dp width keeps both readouts the same size whatever the digit count, so
    // SpaceBetween pins them to the edges.
    Column(
        modifier = Modifier
            .width(100.dp)
    ) {

        Text(
            text = value,
            color = colorResource(id = R.color.gray_FFFFFF),
            fontSize = 36.sp,
            modifier = Modifier
                .padding(bottom = 4.dp)
                .align(Alignment.CenterHorizontally),
            fontFamily = tstarProFontFamily(FontWeight.REGULAR)
        )
        Text(
            text = label,
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            color = colorResource(id = R.color.gray_707070),
            fontSize = 14.sp,
            fontFamily = tstarProFontFamily(FontWeight.MEDIUM)
        )
    }
}

@Composable
private fun RowScope.underLineText(text:String)
{
    Text(
        text = text,
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .width(16.dp),
        color = colorResource(id = R.color.gray_707070),
        fontSize = 28.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun smallLine()
{
    // Uses the same 4 dp by 40 dp footprint as largeLine. The 20 dp line is anchored to the
    // bottom, so short and tall ticks share a baseline and stay evenly spaced.
    Box(
        modifier = Modifier
            .width(4.dp)
            .height(40.dp),
        contentAlignment = Alignment.BottomCenter

    ) {
        Divider(
            modifier = Modifier
                .height(20.dp)
                .width(2.dp)
                .background(colorResource(id = R.color.gray_FFFFFF))
        )
    }
}

@Composable
private fun largeLine()
{
    Divider(
        modifier = Modifier
            .height(40.dp)
            .width(4.dp)
            .background(colorResource(id = R.color.gray_FFFFFF))
    )
}

@Composable
private fun currentLine()
{
    // Same size as largeLine but drawn with gray_B8B8B8 instead of gray_FFFFFF, which sets the
    // current shot apart.
    Divider(
        modifier = Modifier
            .height(40.dp)
            .width(4.dp)
            .background(colorResource(id = R.color.gray_B8B8B8))
    )
}
