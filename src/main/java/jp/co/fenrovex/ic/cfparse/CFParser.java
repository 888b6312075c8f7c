/*
 * A Java wrapper over a native library loaded as "edscfparse" the first time the class is
 * initialised. Constructing an instance initialises the native side. The create, getProperty,
 * setProperty, reflectProperty and terminate methods forward to native calls, turning the enums
 * into their int values, and return the native status code unchanged. Property reads hand back
 * their value through an ObjectContainer. getPropId maps PropertyId constants onto a consecutive
 * id range.
 */
package jp.co.fenrovex.ic.cfparse;

public class CFParser {
    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
        // class cannot be used.
        System.loadLibrary("edscfparse");
    }

    public static class ObjectContainer {
        /**
         * No Java code sets this field, so getObject returns whatever the native call stored, or
         * null if it stored nothing.
         */
        private Object mObject = null;

        public final Object getObject() {
            return mObject;
        }
    }

    /**
     * A fixed id below the range getPropId produces, which begins at 20480.
     */
    public static final int PropID_IPTC_CameraData = 16384;

    /**
     * Start of the id range getPropId builds on. It is static but not final, so it is shared by
     * every instance.
     */
    private static int IPTC_PropId_base = 20480;

    public static enum AccessMode {
        Read(0),
        Write(1),
        ReadWrite(2),
        Error(3);

        /**
         * The int passed to native calls as the access mode.
         */
        public final int value;

        AccessMode(int n) {
            value = n;
        }
    }

    public static enum ContainerType {
        PF2(777012786),
        TCD(777274180),
        WBD(777470532),
        PFD(777012804),
        MRK(776819275),
        LDT(776750164),
        STB(777212994),
        XMP(777538896);

        /**
         * The int passed to EdsCfpCreateEmptyRef as the container type.
         */
        public final int value;

        ContainerType(int n) {
            value = n;
        }
    }

    public static enum OpenMode {
        CreateNew(0),
        CreateAlways(1),
        OpenExisting(2),
        OpenAlways(3),
        TruncateExisting(4);

        /**
         * The int passed to EdsCfpCreateRef as the open mode.
         */
        public final int value;

        OpenMode(int n) {
            value = n;
        }
    }

    /**
     * Ids come from declaration order through ordinal(), so inserting, removing or reordering
     * constants changes the id of every constant after the change.
     */
    public static enum PropertyId {
        dc_contributor,
        dc_coverage,
        dc_creator,
        dc_date,
        dc_description,
        dc_format,
        dc_identifier,
        dc_language,
        dc_publisher,
        dc_relation,
        dc_rights,
        dc_source,
        dc_subject,
        dc_title,
        dc_type,
        xmp_Advisory,
        xmp_BaseURL,
        xmp_CreateDate,
        xmp_CreatorTool,
        xmp_Identifier,
        xmp_MetadataDate,
        xmp_ModifyDate,
        xmp_Nickname,
        xmp_Thumbnails,
        xmpidq_Scheme,
        xmpRights_Certificate,
        xmpRights_Marked,
        xmpRights_Owner,
        xmpRights_UsageTerms,
        xmpRights_WebStatement,
        xmpMM_DerivedFrom,
        xmpMM_DocumentID,
        xmpMM_History,
        xmpMM_ManagedFrom,
        xmpMM_Manager,
        xmpMM_ManageTo,
        xmpMM_ManageUI,
        xmpMM_ManagerVariant,
        xmpMM_RenditionClass,
        xmpMM_RenditionParams,
        xmpMM_VersionID,
        xmpMM_Versions,
        xmpMM_LastURL,
        xmpMM_RenditionOf,
        xmpMM_SaveID,
        xmpBJ_JobRef,
        xmpTPg_MaxPageSize,
        xmpTPg_NPages,
        pdf_Keywords,
        pdf_PDFVersion,
        pdf_Producer,
        photoshop_AuthorsPosition,
        photoshop_CaptionWriter,
        photoshop_Category,
        photoshop_City,
        photoshop_Country,
        photoshop_Credit,
        photoshop_DateCreated,
        photoshop_Headline,
        photoshop_Instructions,
        photoshop_Source,
        photoshop_State,
        photoshop_SupplementalCategories,
        photoshop_TransmissionReference,
        photoshop_Urgency,
        Iptc4xmpCore_CountryCode,
        Iptc4xmpCore_IntellectualGenre,
        Iptc4xmpCore_Scene,
        Iptc4xmpCore_SubjectCode,
        Iptc4xmpCore_Location,
        Iptc4xmpCore_CreatorContactInfo,
        Iptc4xmpCore_ContactInfoDetails,
        Iptc4xmpCore_CiAdrExtadr,
        Iptc4xmpCore_CiAdrCity,
        Iptc4xmpCore_CiAdrCtry,
        Iptc4xmpCore_CiEmailWork,
        Iptc4xmpCore_CiTelWork,
        Iptc4xmpCore_CiAdrPcode,
        Iptc4xmpCore_CiAdrRegion,
        Iptc4xmpCore_CiUrlWork,
        Iptc4xmpExt_AddlModelInfo,
        Iptc4xmpExt_ArtworkOrObject,
        Iptc4xmpExt_OrganisationInImageCode,
        Iptc4xmpExt_ModelAge,
        Iptc4xmpExt_OrganisationInImageName,
        Iptc4xmpExt_PersonInImage,
        Iptc4xmpExt_DigitalSourceType,
        Iptc4xmpExt_Event,
        Iptc4xmpExt_RegistryId,
        Iptc4xmpExt_LocationCreated,
        Iptc4xmpExt_MaxAvailHeight,
        Iptc4xmpExt_MaxAvailWidth,
        Iptc4xmpExt_AOCopyrightNotice,
        Iptc4xmpExt_AOCreator,
        Iptc4xmpExt_AODateCreated,
        Iptc4xmpExt_AOSource,
        Iptc4xmpExt_AOSourceInvNo,
        Iptc4xmpExt_AOTitle,
        Iptc4xmpExt_City,
        Iptc4xmpExt_CountryCode,
        Iptc4xmpExt_CountryName,
        Iptc4xmpExt_ProvinceState,
        Iptc4xmpExt_Sublocation,
        Iptc4xmpExt_WorldRegion,
        Iptc4xmpExt_RegItemId,
        Iptc4xmpExt_RegOrgId;

        private PropertyId() {
        }
    }

    public native int CreateStream();

    public native int EdsCfpCreateEmptyRef(int n, int n2);

    public native int EdsCfpCreateRef(String string, int n, int n2);

    public native int EdsCfpCreateRefEx();

    public native int EdsCfpCreateRefFromUserBuffer();

    public native int EdsCfpCreateRefWithStream();

    /**
     * The value read comes back in objectContainer, while the return value is the status code.
     */
    public native int EdsCfpGetPropertyData(int n, int n2, ObjectContainer objectContainer);

    public native int EdsCfpGetPropertyDesc();

    public native int EdsCfpGetPropertySize();

    public native int EdsCfpInitialize();

    public native int EdsCfpReflectProperty();

    public native int EdsCfpRelease();

    public native int EdsCfpRetain();

    public native int EdsCfpSetPropertyData(int n, int n2, Object object);

    public native int EdsCfpTerminate();

    public static int getPropId(PropertyId propertyId) {
        int n = IPTC_PropId_base;
        // For example, dc_contributor has ordinal 0 and maps to 20480, and dc_date has ordinal 3
        // and maps to 20483.
        return propertyId.ordinal() + n;
    }

    public CFParser() {
        // Every new instance calls native initialisation; termination is not automatic and must be
        // requested through terminate.
        EdsCfpInitialize();
    }

    public int create(ContainerType containerType, int n) {
        // Creates an empty reference from the container type's int value, with n passed through
        // unchanged.
        return EdsCfpCreateEmptyRef(containerType.value, n);
    }

    public int getProperty(int n, int n2, ObjectContainer objectContainer) {
        // Forwards both ints unchanged; callers can build the property id with getPropId.
        return EdsCfpGetPropertyData(n, n2, objectContainer);
    }

    public int reflectProperty() {
        return EdsCfpReflectProperty();
    }

    public int setProperty(int n, int n2, Object object) {
        // The object is passed to native code as is, with no type check on the Java side.
        return EdsCfpSetPropertyData(n, n2, object);
    }

    public int terminate() {
        // Nothing in this class calls this, so callers must end the native session themselves.
        return EdsCfpTerminate();
    }

    public int create(String string, OpenMode openMode, AccessMode accessMode) {
        // Opens a reference by path, with the modes sent as ints; for example, OpenExisting with
        // Read sends 2 and 0.
        return EdsCfpCreateRef(string, openMode.value, accessMode.value);
    }
}
