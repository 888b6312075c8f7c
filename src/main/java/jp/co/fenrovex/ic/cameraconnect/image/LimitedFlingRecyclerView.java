/*
 * A RecyclerView that caps vertical fling speed at the owning grid's maxFlingVelocity.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public final class LimitedFlingRecyclerView extends RecyclerView {
    public final ImageGridView owner;

    public LimitedFlingRecyclerView(ImageGridView owner, Context context) {
        super(context, null);

        this.owner = owner;
    }

    @Override
    public final boolean fling(int velocityX, int velocityY) {
        int maxVelocity = this.owner.maxFlingVelocity;

        // velocityY is clamped to the range from -maxVelocity to maxVelocity, so with a limit of
        // 8000 a fling of 12000 becomes 8000; horizontal velocity is passed through unchanged.
        return super.fling(velocityX, (velocityY > maxVelocity) ? maxVelocity : ((velocityY < -maxVelocity) ? -maxVelocity : velocityY));
    }
}
