/*
 * Robolectric tests for the avatar widgets and the tag. Each test builds views on the root from
 * Screen.root() and attaches them. It then lets layout run through Screen.show or Screen.idle
 * before checking text, visibility, sizes and positions. FioriAvatarStack is checked for overflow
 * counting in grid mode, for resizing once it holds two avatars, and for keeping one avatar when
 * emptied. FioriAvatarImage is checked for resizing, icon mode and which child lies on top at the
 * centre, and SpannableDateFormatter is round-tripped through a parcel.
 */
package com.sap.cloud.mobile.fiori.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvatarAndTagTest {

    /**
     * Builds an avatar showing the given initials from the root's context. It is not attached, so
     * callers add it to a parent themselves.
     */
    private static FioriAvatar avatar(FrameLayout root, String initials) {
        FioriAvatar avatar = new FioriAvatar(root.getContext());
        avatar.setImageCharacter(initials);
        return avatar;
    }

    /**
     * Puts four widgets in one vertical row and shows it once, so every size and position check
     * below reads laid-out values. Widths read before layout would be zero.
     */
    @Test
    public void u11_avatarsStackWithOverflowCountAndTag() {
        FrameLayout root = Screen.root();
        LinearLayout row = new LinearLayout(root.getContext());
        row.setOrientation(LinearLayout.VERTICAL);

        // a single avatar: initials, round, with a badge
        FioriAvatar single = avatar(root, "AM");
        single.setImageOutlineShape(FioriAvatarImage.IMAGE_SHAPE_OVAL);
        single.setBadge(new ColorDrawable(Color.GREEN));
        row.addView(single, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // a team of five in a grid of at most three: two faces and "+3"
        FioriAvatarStack team = new FioriAvatarStack(root.getContext());
        List<FioriAvatar> members = new ArrayList<>();
        for (String initials : new String[]{"AM", "BK", "CL", "DN", "EO"}) members.add(avatar(root, initials));
        // Grid mode with at most three slots and five members: the first two members keep their
        // own slots and the last slot shows an extra avatar counting the rest, 5 − 2 = 3, hence
        // "+3".
        team.setLayoutMode(FioriAvatarStack.LAYOUT_GRID);
        team.setMaxAvatars(3);
        team.setAvatars(members);
        row.addView(team, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // two people stacked
        FioriAvatarStack pair = new FioriAvatarStack(root.getContext());
        pair.setAvatars(List.of(avatar(root, "XY"), avatar(root, "ZW")));
        row.addView(pair, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Tag tag = new Tag(root.getContext());
        tag.setText("Urgent");
        tag.setTint(Color.RED);
        row.addView(tag, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Screen.show(root, row);

        assertEquals("AM", single.getImageCharacter().toString());
        assertTrue(single.getImageTextView().isShown());
        assertEquals(single.getWidth(), single.getHeight());
        assertTrue(single.getWidth() > 0);
        assertTrue(single.getBadgeView().isShown());

        // Three children, the first two being the member views themselves. The third member is not
        // shown because its slot went to the count.
        assertEquals(3, team.getChildCount());
        assertSame(members.get(0), team.getChildAt(0));
        assertSame(members.get(1), team.getChildAt(1));
        assertEquals("+3", team.getExtraAvatar().getImageCharacter().toString());
        assertTrue(team.getExtraAvatar().isShown());
        assertFalse(members.get(2).isShown());
        // Left edges grow from slot to slot, so the grid fills left to right with the count last.
        assertTrue(team.getChildAt(1).getLeft() > team.getChildAt(0).getLeft());
        assertTrue(team.getExtraAvatar().getLeft() > team.getChildAt(1).getLeft());

        // stacked: both shown, overlapping within one square, the second one smaller and without badges
        assertEquals(2, pair.getChildCount());
        assertEquals(pair.getWidth(), pair.getHeight());
        assertTrue(pair.getAvatar(1).getImageSize() < pair.getImageSize());
        // Drawing into a bitmap of the stack's own size runs the stacked drawing path. This step
        // asserts nothing and only has to complete without throwing.
        pair.draw(new Canvas(Bitmap.createBitmap(pair.getWidth(), pair.getHeight(), Bitmap.Config.ARGB_8888)));

        assertEquals("Urgent", tag.getText().toString());
        // One line: the short label must not wrap.
        assertEquals(1, tag.getLineCount());
        assertNotNull(tag.getBackground());
        assertTrue(tag.isShown() && tag.getHeight() > 0);

        // more room: all five without a count
        team.setMaxAvatars(5);
        Screen.idle();
        assertEquals(5, team.getChildCount());
        assertFalse(team.getExtraAvatar() != null && team.getExtraAvatar().isShown());
    }

    /** A date formatter kept in saved state comes back from a parcel with its patterns. */
    @Test
    public void spannableDateFormatterSurvivesAParcel() {
        // Puts the formatter into a Bundle as a Serializable, writes the bundle to a Parcel and
        // reads it back from position 0, the path saved instance state takes.
        Bundle saved = new Bundle();
        saved.putSerializable("formatter", new SpannableDateFormatter("yyyy-MM-dd", "HH:mm"));
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The restored bundle needs a class loader that can find SpannableDateFormatter before
        // getSerializable can rebuild it.
        restored.setClassLoader(SpannableDateFormatter.class.getClassLoader());
        parcel.recycle();

        SpannableDateFormatter formatter = (SpannableDateFormatter) restored.getSerializable("formatter");
        // Formats the epoch. Since the date pattern comes first, the text begins with year and
        // month, which shows the patterns survived the parcel.
        String text = formatter.formatAsSpannableDate(new Date(0), Screen.root().getContext()).toString();
        assertTrue(text, text.startsWith("1970-01-0"));
    }

    /** In a stack, one avatar is shown full size with its badge; two are shrunk and lose their badges. */
    @Test
    public void u11_stackSizesAndBadges() {
        FrameLayout root = Screen.root();
        FioriAvatarStack stack = new FioriAvatarStack(root.getContext());
        FioriAvatar alone = avatar(root, "AM");
        alone.setBadge(new ColorDrawable(Color.GREEN));
        // With a single avatar the stack gives it the stack's full image size, and the stack is
        // exactly as wide as that image.
        stack.setAvatars(List.of(alone));
        root.addView(stack, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Screen.idle();
        assertEquals(stack.getImageSize(), alone.getImageSize());
        assertEquals(stack.getImageSize(), stack.getWidth());

        FioriAvatar second = avatar(root, "BK");
        // Setting index 1 adds a second avatar. With two, both are resized to the stack image
        // dimension and the second is placed further right or lower than the first.
        stack.setAvatar(1, second);
        Screen.idle();
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.object_cell_stack_image_size), alone.getImageSize());
        assertEquals(alone.getImageSize(), second.getImageSize());
        assertTrue(second.getRight() > alone.getRight() || second.getBottom() > alone.getBottom());
        assertTrue(stack.hasNonNullImage());

        // emptied, the stack keeps one blank avatar
        stack.setAvatars(null);
        assertNotNull(stack.getAvatar(0));
        assertEquals(1, stack.getChildCount());
    }

    /**
     * Attaches the image at wrap-content size and waits for layout so callers can read widths at
     * once. It returns the same image so it can be used inline.
     */
    private static FioriAvatarImage shownImage(FrameLayout root, FioriAvatarImage image) {
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Screen.idle();
        return image;
    }

    /** The child drawn last over the given point, i.e. the one that is seen there. */
    private static View topChildAt(ViewGroup group, int x, int y) {
        // Walks children from last to first because later children are drawn over earlier ones.
        // The x and y values are in the group's own coordinates, like the children's edges. Right
        // and bottom edges are exclusive.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) return child;
        }
        // null when no child covers the point.
        return null;
    }

    /** A shown picture avatar given a new size grows to it. */
    @Test
    public void avatarImageResizesAfterLayout() {
        FrameLayout root = Screen.root();
        FioriAvatarImage image = new FioriAvatarImage(root.getContext());
        image.setImage(new ColorDrawable(Color.BLUE));
        shownImage(root, image);
        // Doubles the size after the image was already laid out, so a later setImageSize must lay
        // out both the avatar and its inner image view again.
        int size = image.getImageSize() * 2;
        image.setImageSize(size);
        Screen.idle();
        assertEquals(size, image.getWidth());
        assertEquals(size, image.getImageView().getWidth());
    }

    /** With icon mode switched off, a picture fills the square again and initials show above the empty image view. */
    @Test
    public void avatarImageLeavingIconModeShowsPictureOrInitials() {
        FrameLayout root = Screen.root();
        FioriAvatarImage picture = new FioriAvatarImage(root.getContext());
        picture.setImage(new ColorDrawable(Color.BLUE));
        FioriAvatarImage initials = new FioriAvatarImage(root.getContext());
        initials.setImageCharacter("AM");
        for (FioriAvatarImage image : new FioriAvatarImage[] {picture, initials}) {
            // Both avatars are shown while in icon mode, so switching it off later has to undo an
            // icon layout that already happened.
            image.setUseIcon(true);
            shownImage(root, image);
        }
        // In icon mode the picture's image view shrinks to the icon size.
        assertEquals(picture.getIconSize(), picture.getImageView().getWidth());
        picture.setUseIcon(false);
        initials.setUseIcon(false);
        Screen.idle();
        assertEquals(picture.getImageSize(), picture.getImageView().getWidth());
        // Centre of the square in the avatar's own coordinates, where the initials text view must
        // be the topmost child.
        int middle = initials.getImageSize() / 2;
        assertSame(initials.getImageTextView(), topChildAt(initials, middle, middle));
    }

    /** A picture set after the initials have been shown is what shows. */
    @Test
    public void avatarImagePictureSetAfterInitialsIsSeen() {
        FrameLayout root = Screen.root();
        FioriAvatarImage image = shownImage(root, new FioriAvatarImage(root.getContext()));
        image.setImageCharacter("AM");
        Screen.idle();
        // An 8×8 bitmap is enough. What matters is that the picture, set after the initials were
        // laid out, ends up topmost at the centre.
        image.setImage(new BitmapDrawable(root.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Screen.idle();
        int middle = image.getImageSize() / 2;
        assertSame(image.getImageView(), topChildAt(image, middle, middle));
    }

    /** Clearing the initials of an icon avatar keeps the coloured shape behind the icon. */
    @Test
    public void avatarImageIconKeepsShapeWhenInitialsCleared() {
        FrameLayout root = Screen.root();
        FioriAvatarImage image = new FioriAvatarImage(root.getContext());
        image.setImage(new ColorDrawable(Color.BLUE));
        image.setUseIcon(true);
        image.setImageCharacter("AM");
        shownImage(root, image);
        // Clearing the initials in icon mode keeps the text view, whose background is the shape
        // behind the icon, at full image size.
        image.setImageCharacter(null);
        Screen.idle();
        assertNotNull(image.getImageTextView());
        assertEquals(image.getImageSize(), image.getImageTextView().getWidth());
        assertNotNull(image.getImageTextView().getBackground());
    }

    /** Resized initials keep the two-character scale. */
    @Test
    public void avatarImageTwoCharactersResizedKeepTheirScale() {
        FioriAvatarImage image = new FioriAvatarImage(Screen.root().getContext());
        image.setImageCharacter("AM");
        // The text size is read before resizing. The view is never attached, so the scaling must
        // happen in setImageSize itself: doubling the size doubles the text size within 0.01 px.
        float textSize = image.getImageTextView().getTextSize();
        image.setImageSize(image.getImageSize() * 2);
        assertEquals(textSize * 2, image.getImageTextView().getTextSize(), 0.01f);
    }
}
