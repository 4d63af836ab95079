/*
 * Robolectric tests for the contact action buttons of ContactCell and ProfileHeader. Actions come
 * either from the contactActions XML attribute, parsed from a comma-separated list, or from
 * setContactActions; each becomes an ImageButton tagged with its ContactCell.ContactAction under
 * R.id.contactActionTag, which listeners read back to learn what was pressed. The tests also check
 * when buttons are kept or rebuilt as the list changes, the exceptions for invalid lists, and what
 * resetCell brings back.
 */
package com.sap.cloud.mobile.fiori.contact;

import static org.junit.Assert.*;

import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactCellTest {

    @Test
    public void u9_contactCellFromXmlWithActions() {
        FrameLayout root = Screen.root();
        // The attribute value has spaces around the names and mixed case, and still yields the two
        // actions CALL and EMAIL, in that order.
        ContactCell cell = new ContactCell(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contactActions, " call, Email ").build());
        cell.setHeadline("Alice Miller");
        cell.setSubheadline("Field engineer");
        cell.setDescription("Berlin");
        cell.setDetailImageCharacter("AM");
        List<ContactCell.ContactAction> pressed = new ArrayList<>();
        // One shared listener serves every button and reads the action back from the button's tag,
        // not from its position.
        View.OnClickListener onAction = v -> pressed.add((ContactCell.ContactAction) v.getTag(R.id.contactActionTag));
        Screen.show(root, cell);

        assertEquals(2, cell.getContactActionCounts());
        // Listeners are set after show, which also confirms that the buttons exist by then.
        for (int i = 0; i < cell.getContactActionCounts(); i++) {
            cell.getContactActionView(i).setOnClickListener(onAction);
        }
        ImageButton call = cell.getContactActionView(0);
        assertTrue(call.isShown() && call.getWidth() > 0);
        assertEquals(root.getContext().getString(R.string.call_contact_action_description), call.getContentDescription().toString());
        // Action buttons sit to the right of the headline and do not overlap it.
        assertTrue(cell.getHeadlineView().getRight() <= call.getLeft());
        Screen.tap(cell.getContactActionView(1));
        Screen.tap(call);
        // The recorded order follows the taps, email then call, not the order of the buttons.
        assertEquals(List.of(ContactCell.ContactAction.EMAIL, ContactCell.ContactAction.CALL), pressed);

        cell.setContactActions(ContactCell.ContactAction.VIDEO_CALL);
        assertEquals(1, cell.getContactActionCounts());
        // Replacing the actions detaches the old call button, so a kept reference to it has no
        // parent.
        assertNull(call.getParent());
    }

    @Test
    public void u9_profileHeaderWithActionsAndProfileAction() {
        FrameLayout root = Screen.root();
        ProfileHeader header = new ProfileHeader(root.getContext());
        header.setHeadline("Alice Miller");
        header.setSubheadline("Field engineer");
        header.setDescription("Responsible for the northern substations");
        header.setContactActions(ContactCell.ContactAction.CALL, ContactCell.ContactAction.MESSAGE, ContactCell.ContactAction.EMAIL);
        Button follow = new Button(root.getContext());
        follow.setText("Follow");
        List<String> clicks = new ArrayList<>();
        follow.setOnClickListener(v -> clicks.add("follow"));
        header.setProfileActionView(follow);
        Screen.show(root, header);

        assertEquals(3, header.getContactActionCounts());
        assertSame(follow, header.getProfileActionView());
        assertTrue(follow.isShown() && follow.getWidth() > 0);
        assertTrue(header.getHeadlineView().isShown());
        assertTrue(header.getDescriptionView().isShown());
        assertTrue(header.getContactActionView(2).isShown());
        Screen.tap(follow);
        assertEquals(List.of("follow"), clicks);

        // Passing every ContactAction constant is rejected while three were accepted above, so the
        // list has an upper limit.
        assertThrows(IllegalArgumentException.class, () -> header.setContactActions(ContactCell.ContactAction.values()));
        // An unknown action name in XML fails during construction as an InflateException, not
        // later.
        assertThrows(InflateException.class, () -> new ContactCell(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contactActions, "call, fax").build()));
    }

    /** The same actions again keep their buttons; a reset clears what code set and restores what XML declared. */
    @Test
    public void u9_actionRebuildRules() {
        FrameLayout root = Screen.root();
        ContactCell cell = new ContactCell(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contactActions, "message").build());
        Screen.show(root, cell);
        cell.setContactActions(ContactCell.ContactAction.CALL, ContactCell.ContactAction.EMAIL);
        ImageButton call = cell.getContactActionView(0);
        cell.setContactActions(ContactCell.ContactAction.CALL, ContactCell.ContactAction.EMAIL);
        assertSame(call, cell.getContactActionView(0));
        // A different order builds new buttons, so the earlier call button is not reused at its
        // new index 1.
        cell.setContactActions(ContactCell.ContactAction.EMAIL, ContactCell.ContactAction.CALL);
        assertNotSame(call, cell.getContactActionView(1));
        // Only two buttons exist, so index 2 is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> cell.getContactActionView(2));

        cell.setHeadline("Bob");
        // MESSAGE comes back from the attribute given at construction, replacing the CALL and
        // EMAIL set in code.
        cell.resetCell();
        assertEquals(1, cell.getContactActionCounts());
        assertEquals(ContactCell.ContactAction.MESSAGE, cell.getContactActionView(0).getTag(R.id.contactActionTag));
    }
}
