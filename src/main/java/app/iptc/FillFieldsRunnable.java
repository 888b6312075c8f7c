/*
 * Copies IPTC and XMP text values from an IptcData into the matching text views of an
 * IptcSettingView, as a Runnable that can be posted to the thread owning the views. A boolean
 * chosen at construction picks the source. When it is false, values are looked up by
 * CFParser.PropertyId in the data's map. When it is true, they are read from the data's named
 * String fields. Both paths write the same 39 view ids in the same order through
 * IptcSettingView.setTextById. Nothing is parsed, checked or converted on the way.
 */
package app.iptc;

import java.util.HashMap;

import jp.co.fenrovex.ic.cfparse.CFParser;
import jp.co.fenrovex.ic.mft.R;

/**
 * Holds the target view, the source selector and the data; all three are final and fixed by the
 * constructor.
 */
public final class FillFieldsRunnable implements Runnable {

    /**
     * Every write goes through IptcSettingView.setTextById with this view and a resource id.
     */
    public final IptcSettingView activity;
    /**
     * false reads data.fields by key; true reads the named fields of data. Either way all 39 views
     * are written.
     */
    public final boolean clearFields;
    /**
     * Must not be null, since both branches dereference it as soon as run starts.
     */
    public final IptcData data;

    /**
     * Only references are stored. run reads the data when it executes, so changes made to the
     * object before then show up in the views.
     */
    public FillFieldsRunnable(IptcSettingView activity, boolean clearFields, IptcData data) {
        this.activity = activity;
        this.clearFields = clearFields;
        this.data = data;
    }

    @Override
    public final void run() {
        // Both branches list the same views in the same order. A new property needs a line in each
        // branch, or the two sources fill different sets of views.
        if (!clearFields) {
            // A key absent from the map makes HashMap.get return null, and that null is passed on
            // to setTextById as the text.
            HashMap<CFParser.PropertyId, String> fields = data.fields;
            // Description, caption writer, headline and subject come first, followed by people,
            // organisation and scene.
            IptcSettingView.setTextById(activity, R.id.txt_dc_description, fields.get(CFParser.PropertyId.dc_description));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_CaptionWriter, fields.get(CFParser.PropertyId.photoshop_CaptionWriter));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Headline, fields.get(CFParser.PropertyId.photoshop_Headline));
            IptcSettingView.setTextById(activity, R.id.txt_dc_subject, fields.get(CFParser.PropertyId.dc_subject));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_PersonInImage, fields.get(CFParser.PropertyId.Iptc4xmpExt_PersonInImage));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_OrganisationInImageName, fields.get(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageName));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_OrganisationInImageCode, fields.get(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageCode));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_Scene, fields.get(CFParser.PropertyId.Iptc4xmpCore_Scene));
            // Creator, rights, credit, source and usage terms, then title and transmission
            // details.
            IptcSettingView.setTextById(activity, R.id.txt_dc_creator, fields.get(CFParser.PropertyId.dc_creator));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_AuthorsPosition, fields.get(CFParser.PropertyId.photoshop_AuthorsPosition));
            IptcSettingView.setTextById(activity, R.id.txt_dc_rights, fields.get(CFParser.PropertyId.dc_rights));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Credit, fields.get(CFParser.PropertyId.photoshop_Credit));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Source, fields.get(CFParser.PropertyId.photoshop_Source));
            IptcSettingView.setTextById(activity, R.id.txt_xmpRights_WebStatement, fields.get(CFParser.PropertyId.xmpRights_WebStatement));
            IptcSettingView.setTextById(activity, R.id.txt_xmpRights_UsageTerms, fields.get(CFParser.PropertyId.xmpRights_UsageTerms));
            IptcSettingView.setTextById(activity, R.id.txt_dc_title, fields.get(CFParser.PropertyId.dc_title));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_TransmissionReference, fields.get(CFParser.PropertyId.photoshop_TransmissionReference));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Instructions, fields.get(CFParser.PropertyId.photoshop_Instructions));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Category, fields.get(CFParser.PropertyId.photoshop_Category));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_SupplementalCategories, fields.get(CFParser.PropertyId.photoshop_SupplementalCategories));
            // Urgency is placed as stored with no range check; ApplyClickListener checks the 1 to
            // 8 range only when the user applies.
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_urgency, fields.get(CFParser.PropertyId.photoshop_Urgency));
            // Creator contact details: address parts, then work email, phone and web address.
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrExtadr, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrExtadr));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrCity, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrCity));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrRegion, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrRegion));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrPcode, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrPcode));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrCtry, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiAdrCtry));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiEmailWork, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiEmailWork));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiTelWork, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiTelWork));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiUrlWork, fields.get(CFParser.PropertyId.Iptc4xmpCore_CiUrlWork));
            // Event and location fields, then country code, subject code, genre and model details
            // close the list.
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_Event, fields.get(CFParser.PropertyId.Iptc4xmpExt_Event));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_City, fields.get(CFParser.PropertyId.photoshop_City));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_Location, fields.get(CFParser.PropertyId.Iptc4xmpCore_Location));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_State, fields.get(CFParser.PropertyId.photoshop_State));
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Country, fields.get(CFParser.PropertyId.photoshop_Country));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CountryCode, fields.get(CFParser.PropertyId.Iptc4xmpCore_CountryCode));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_SubjectCode, fields.get(CFParser.PropertyId.Iptc4xmpCore_SubjectCode));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_IntellectualGenre, fields.get(CFParser.PropertyId.Iptc4xmpCore_IntellectualGenre));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_ModelAge, fields.get(CFParser.PropertyId.Iptc4xmpExt_ModelAge));
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_AddlModelInfo, fields.get(CFParser.PropertyId.Iptc4xmpExt_AddlModelInfo));
        } else {
            IptcSettingView.setTextById(activity, R.id.txt_dc_description, data.description);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_CaptionWriter, data.captionWriter);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Headline, data.headline);
            IptcSettingView.setTextById(activity, R.id.txt_dc_subject, data.subject);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_PersonInImage, data.personInImage);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_OrganisationInImageName, data.organisationInImageName);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_OrganisationInImageCode, data.organisationInImageCode);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_Scene, data.scene);
            IptcSettingView.setTextById(activity, R.id.txt_dc_creator, data.creator);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_AuthorsPosition, data.authorsPosition);
            IptcSettingView.setTextById(activity, R.id.txt_dc_rights, data.rights);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Credit, data.credit);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Source, data.source);
            IptcSettingView.setTextById(activity, R.id.txt_xmpRights_WebStatement, data.webStatement);
            IptcSettingView.setTextById(activity, R.id.txt_xmpRights_UsageTerms, data.usageTerms);
            IptcSettingView.setTextById(activity, R.id.txt_dc_title, data.title);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_TransmissionReference, data.transmissionReference);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Instructions, data.instructions);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Category, data.category);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_SupplementalCategories, data.supplementalCategories);
            // As in the map branch, urgency is copied without a range check.
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_urgency, data.urgency);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrExtadr, data.ciAdrExtadr);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrCity, data.ciAdrCity);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrRegion, data.ciAdrRegion);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrPcode, data.ciAdrPcode);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiAdrCtry, data.ciAdrCtry);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiEmailWork, data.ciEmailWork);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiTelWork, data.ciTelWork);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CiUrlWork, data.ciUrlWork);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_Event, data.event);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_City, data.city);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_Location, data.location);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_State, data.state);
            IptcSettingView.setTextById(activity, R.id.txt_photoshop_Country, data.country);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_CountryCode, data.countryCode);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_SubjectCode, data.subjectCode);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpCore_IntellectualGenre, data.intellectualGenre);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_ModelAge, data.modelAge);
            IptcSettingView.setTextById(activity, R.id.txt_Iptc4xmpExt_AddlModelInfo, data.addlModelInfo);
        }
    }
}
