/*
 * Confirmation callback that turns the IptcSettingView's field values into an XMP rdf:Description
 * string and sends it to the camera. On OK, unless IptcSettingView.isCameraConnected returns true,
 * it builds attribute strings for single-valued fields, then a chain of array elements, an
 * optional CreatorContactInfo element, and a header that declares only the namespace prefixes it
 * finds. The result is padded with spaces to a multiple of 8 UTF-8 bytes, refused above 57344
 * bytes, and passed to writeIptcToCamera with mode 1. Every button ends by clearing the saving
 * flag and returning true.
 */
package app.iptc;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cfparse.CFParser;
import jp.co.fenrovex.ic.mft.R;

public final class IptcWriteListener implements CommonDialog.ConfirmCallback {

    public final IptcSettingView dialog;

    @Override
    public final void onShow2() {}

    public IptcWriteListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onDismiss2(CommonDialog.ButtonResult btn) {
        return false;
    }

    @Override
    public final boolean onButtonClicked(CommonDialog.ButtonResult btn) {
        if (btn == CommonDialog.ButtonResult.OK) {
            // A true result blocks the write: the prompt is dismissed, a notice replaces it, and
            // no XMP is built.
            if (IptcSettingView.isCameraConnected(this.dialog)) {
                this.dialog.messageDialog.dismiss();
                this.dialog.showMessage(CCApp.getInstance().getString(R.string.str_top_disable_func_recording));
            } else {
                // Raw map keyed by CFParser.PropertyId; every value read below is cast to String,
                // so a non-String value under any of these keys throws ClassCastException.
                HashMap values = this.dialog.getFieldValues();
                new HashMap<>();
                IptcSettingView dialog = this.dialog;
                // Grows by one space per missing byte during padding; it starts empty, so an
                // already aligned string gets nothing added.
                String padding = "";
                // Seventeen single-valued fields become attribute strings joined in this fixed
                // order. They are placed inside the opening tag after the xmlns declarations
                // rather than in the body, so they count toward the namespace checks but not
                // toward rdf.length().
                String extensions = CameraCodeNames.newStringBuilder("")
                        .append(IptcData.attribute("xmpRights", "WebStatement",
                        (String) values.get(CFParser.PropertyId.xmpRights_WebStatement)))
                        .append(IptcData.attribute("photoshop", "AuthorsPosition",
                        (String) values.get(CFParser.PropertyId.photoshop_AuthorsPosition)))
                        .append(IptcData.attribute("photoshop", "CaptionWriter",
                        (String) values.get(CFParser.PropertyId.photoshop_CaptionWriter)))
                        .append(IptcData.attribute("photoshop", "Category",
                        (String) values.get(CFParser.PropertyId.photoshop_Category)))
                        .append(IptcData.attribute("photoshop", "City",
                        (String) values.get(CFParser.PropertyId.photoshop_City)))
                        .append(IptcData.attribute("photoshop", "Country",
                        (String) values.get(CFParser.PropertyId.photoshop_Country)))
                        .append(IptcData.attribute("photoshop", "Credit",
                        (String) values.get(CFParser.PropertyId.photoshop_Credit)))
                        .append(IptcData.attribute("photoshop", "Headline",
                        (String) values.get(CFParser.PropertyId.photoshop_Headline)))
                        .append(IptcData.attribute("photoshop", "Instructions",
                        (String) values.get(CFParser.PropertyId.photoshop_Instructions)))
                        .append(IptcData.attribute("photoshop", "Source",
                        (String) values.get(CFParser.PropertyId.photoshop_Source)))
                        .append(IptcData.attribute("photoshop", "State",
                        (String) values.get(CFParser.PropertyId.photoshop_State)))
                        .append(IptcData.attribute("photoshop", "TransmissionReference",
                        (String) values.get(CFParser.PropertyId.photoshop_TransmissionReference)))
                        .append(IptcData.attribute("photoshop", "Urgency",
                        (String) values.get(CFParser.PropertyId.photoshop_Urgency)))
                        .append(IptcData.attribute("Iptc4xmpCore", "CountryCode",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CountryCode)))
                        .append(IptcData.attribute("Iptc4xmpCore", "IntellectualGenre",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_IntellectualGenre)))
                        .append(IptcData.attribute("Iptc4xmpCore", "Location",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_Location)))
                        .append(IptcData.attribute("Iptc4xmpExt", "AddlModelInfo",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_AddlModelInfo))).toString();
                // Array fields are built as a chain: each appendArray call receives the text so
                // far as its last argument, and its String result feeds the next call, so element
                // order follows these statements. The container names follow RDF: Seq for the
                // ordered creator list, Alt for alternative-text fields such as title, and Bag for
                // unordered sets such as subject.
                StringBuilder arrays = CameraCodeNames.newStringBuilder("");
                StringBuilder creator = CameraCodeNames.newStringBuilder(IptcData.appendArray("dc", "creator", "Seq",
                        (String) values.get(CFParser.PropertyId.dc_creator), arrays));
                StringBuilder description = CameraCodeNames.newStringBuilder(IptcData.appendArray("dc", "description", "Alt",
                        (String) values.get(CFParser.PropertyId.dc_description), creator));
                StringBuilder rights = CameraCodeNames.newStringBuilder(IptcData.appendArray("dc", "rights", "Alt",
                        (String) values.get(CFParser.PropertyId.dc_rights), description));
                StringBuilder subject = CameraCodeNames.newStringBuilder(IptcData.appendArray("dc", "subject", "Bag",
                        (String) values.get(CFParser.PropertyId.dc_subject), rights));
                StringBuilder title = CameraCodeNames.newStringBuilder(IptcData.appendArray("dc", "title", "Alt",
                        (String) values.get(CFParser.PropertyId.dc_title), subject));
                StringBuilder usageTerms = CameraCodeNames.newStringBuilder(IptcData.appendArray("xmpRights", "UsageTerms", "Alt",
                        (String) values.get(CFParser.PropertyId.xmpRights_UsageTerms), title));
                StringBuilder categories = CameraCodeNames.newStringBuilder(IptcData.appendArray("photoshop",
                        "SupplementalCategories", "Bag",
                        (String) values.get(CFParser.PropertyId.photoshop_SupplementalCategories), usageTerms));
                StringBuilder orgImageCode = CameraCodeNames.newStringBuilder(IptcData.appendArray("Iptc4xmpExt",
                        "OrganisationInImageCode", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageCode), categories));
                StringBuilder modelAge = CameraCodeNames.newStringBuilder(IptcData.appendArray("Iptc4xmpExt", "ModelAge", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_ModelAge), orgImageCode));
                StringBuilder orgImageName = CameraCodeNames.newStringBuilder(IptcData.appendArray("Iptc4xmpExt",
                        "OrganisationInImageName", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageName), modelAge));
                StringBuilder personInImage = CameraCodeNames.newStringBuilder(IptcData.appendArray("Iptc4xmpExt",
                        "PersonInImage", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_PersonInImage), orgImageName));
                // Kept as a String because the contact-info step below either extends it or uses
                // it unchanged.
                String event = IptcData.appendArray("Iptc4xmpExt", "Event", "Alt",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpExt_Event), personInImage);
                // Eight contact fields joined into one attribute string; its length alone decides
                // whether the CreatorContactInfo element is added.
                String creatorContact = IptcData.attribute("Iptc4xmpCore", "CiAdrExtadr",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrExtadr))
                        + IptcData.attribute("Iptc4xmpCore", "CiAdrCity",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrCity))
                        + IptcData.attribute("Iptc4xmpCore", "CiAdrCtry",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrCtry))
                        + IptcData.attribute("Iptc4xmpCore", "CiEmailWork",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiEmailWork))
                        + IptcData.attribute("Iptc4xmpCore", "CiTelWork",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiTelWork))
                        + IptcData.attribute("Iptc4xmpCore", "CiAdrPcode",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrPcode))
                        + IptcData.attribute("Iptc4xmpCore", "CiAdrRegion",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrRegion))
                        + IptcData.attribute("Iptc4xmpCore", "CiUrlWork",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_CiUrlWork));
                // The contact info element is only written when at least one of its fields is set
                StringBuilder contactInfo = CameraCodeNames.newStringBuilder(creatorContact.length() > 0
                        ? CameraCodeNames.newStringBuilder(event).append(IptcData.startTag("Iptc4xmpCore", "CreatorContactInfo"))
                        .append(creatorContact).append(IptcData.closeStartTag(true)).toString() : event);
                StringBuilder scene = CameraCodeNames.newStringBuilder(IptcData.appendArray("Iptc4xmpCore", "Scene", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_Scene), contactInfo));
                // rdf is the whole element body, and whether it is empty later decides how
                // rdf:Description is closed.
                String rdf = IptcData.appendArray("Iptc4xmpCore", "SubjectCode", "Bag",
                        (String) values.get(CFParser.PropertyId.Iptc4xmpCore_SubjectCode), scene);
                // Starts the rdf:Description tag with an empty rdf:about attribute; the xmlns
                // attributes are then appended one prefix at a time.
                String header = CameraCodeNames.newStringBuilder(IptcData.startTag("rdf", "Description"))
                        .append(IptcData.attribute("rdf", "about", "")).toString();
                // Declare only the namespaces that are actually used
                if (rdf.contains("photoshop:") || extensions.contains("photoshop:")) {
                    header = CameraCodeNames.newStringBuilder(header)
                            .append(IptcData.attribute("xmlns", "photoshop", "http://ns.adobe.com/photoshop/1.0/"))
                            .toString();
                }
                if (rdf.contains("dc:") || extensions.contains("dc:")) {
                    header = CameraCodeNames.newStringBuilder(header)
                            .append(IptcData.attribute("xmlns", "dc", "http://purl.org/dc/elements/1.1/")).toString();
                }
                if (rdf.contains("xmpRights:") || extensions.contains("xmpRights:")) {
                    header = CameraCodeNames.newStringBuilder(header)
                            .append(IptcData.attribute("xmlns", "xmpRights", "http://ns.adobe.com/xap/1.0/rights/"))
                            .toString();
                }
                if (rdf.contains("Iptc4xmpCore:") || extensions.contains("Iptc4xmpCore:")) {
                    header = CameraCodeNames.newStringBuilder(header).append(IptcData.attribute("xmlns", "Iptc4xmpCore",
                            "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/")).toString();
                }
                // Iptc4xmpExt is the last declaration; the extension attributes are appended after
                // it, so every xmlns attribute comes before them in the start tag.
                String withExtensions = CameraCodeNames.concat2(rdf.contains("Iptc4xmpExt:")
                        || extensions.contains("Iptc4xmpExt:")
                        ? CameraCodeNames.newStringBuilder(header).append(IptcData.attribute("xmlns", "Iptc4xmpExt",
                        "http://iptc.org/std/Iptc4xmpExt/2008-02-29/")).toString() : header, extensions);
                String xmp;
                // With no body, closeStartTag(true) ends the tag with no end tag following;
                // otherwise closeStartTag(false) ends the start tag, the body follows, and endTag
                // closes the element.
                if (rdf.length() == 0) {
                    xmp = CameraCodeNames.newStringBuilder(withExtensions).append(IptcData.closeStartTag(true)).toString();
                } else {
                    xmp = CameraCodeNames.newStringBuilder(CameraCodeNames.concat2(CameraCodeNames.newStringBuilder(withExtensions)
                            .append(IptcData.closeStartTag(false)).toString(), rdf))
                            .append(IptcData.endTag("rdf", "Description")).toString();
                }
                boolean written;
                if (xmp != null) {
                    // Pad with spaces to a multiple of 8 bytes
                    int remainder = xmp.getBytes(StandardCharsets.UTF_8).length % 8;
                    // Example: a 45-byte string leaves remainder 5, the loop runs for 5, 6 and 7
                    // and adds 3 spaces, giving 48 bytes; a 48-byte string leaves 0 and is sent
                    // unchanged. Multibyte characters count by their UTF-8 length.
                    if (remainder != 0) {
                        for (; remainder < 8; remainder++) {
                            padding = CameraCodeNames.concat2(padding, " ");
                        }
                        xmp = CameraCodeNames.concat2(xmp, padding);
                    }
                    // The limit is checked after padding; 57344 is a multiple of 8, so a padded
                    // string of exactly 57344 bytes is still sent.
                    if (xmp.getBytes(StandardCharsets.UTF_8).length <= 57344) {
                        // Mode 1 here, against the mode 0 with an empty payload used by the delete
                        // listener.
                        written = dialog.writeIptcToCamera(1, xmp);
                    } else {
                        written = false;
                    }
                } else {
                    written = false;
                }
                // An oversized string shows the same write error as a write that returned false.
                if (!written) {
                    this.dialog.showMessage(IptcSettingView.getStringRes(R.string.str_iptc_setting_write_error));
                }
            }
        }
        // Cleared for every button, including when the connection check blocked the write.
        this.dialog.saving = false;
        return true;
    }
}
