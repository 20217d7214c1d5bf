/*
 * Holds the string constants the app uses as Intent extra and Bundle keys, push-payload OpenType
 * values, table and field names, API paths and fixed identifiers, so the writer and the reader of
 * a value share one literal. As interface fields they are implicitly public, static and final. In
 * this document HandelNotification writes extras with these keys, and DlgNtf and ActGoToAddress
 * read them back with the same constants.
 */
package com.mellavex.tools;

@SuppressWarnings("WeakerAccess")
public interface Args {
    /**
     * Keys are matched exactly, so the mixed casing (Name, Date and Mobile beside camelCase keys)
     * is part of each value.
     */
    String NAME = "Name";
    String LETTERS_ACCESS = "letterAccess";
    String FUND_PAYMENT_ACCESS = "fundPaymentAccess";
    /**
     * These four begin with an underscore, unlike the other keys, and FIELDS_EN differs from
     * FIELDS only by its _En ending.
     */
    String SUMMABLE = "_Summable";
    String REPORT_DATE_TABLE = "_ReportDate";
    String FIELDS = "_Fields";
    String FIELDS_EN = "_Fields_En";
    String SESSION = "session";
    String USER_NAME = "userName";
    String URL = "url";
    String URI = "uri";
    String ID = "id";
    String USER_ID = "userId";
    String MESSAGE_ID = "messageId";
    /**
     * These are the ISO 639-1 codes for Persian and English.
     */
    String PERSIAN = "fa";
    String ENGLISH = "en";
    String PHONE_LANGUAGE = "phoneLanguage";
    String ALL_PROJECTS = "allProjects";
    String PROJECT_ID = "projectId";
    String CONTRUCTOR_NAME_ID = "contructorNameId";
    String ALLOWED_TO_ADD_PROJECT = "allowedToAddProject";
    String ALLOW_TO_ADD_USER = "allowToAddUser";



    String FULL_ACCESS = "fullAccess";
    String MATERIAL_ACCESS = "materialAccess";
    String EFFECTIVE_ACTIONS_ACCESS = "effectiveActionsAccess";
    String STAFF_ACCESS = "staffAccess";
    String CONTRUCTOR_ACCESS = "contructorAccess";
    String PROBLEM_ACCESS = "problemAccess";
    String DAILY_WORKER_ACCESS = "dailyWorkerAccess";
    String PROGRESS_ACCESS = "progressAccess";
    String TOOL_ACCESS = "toolAccess";
    String REMINDER_ACCESS = "reminderAccess";
    String WEATHER_ACCESS = "weatherAccess";
    String SESSION_ACCESS = "sessionAccess";
    String PICTURE_ACCESS = "pictureAccess";
    String ACCESS_LEVEL = "accessLevel";
    String ACCESS_LEVEL_WRITE_MESSAGE = "access_write_message";
    String ACTIVITY_CODE = "activityCode";
    String AMOUNT = "amount";
    String DATE = "Date";
    String TIME = "Time";
    /**
     * The *_TABLE constants hold upper-case values distinct from the camelCase keys beside them;
     * for example FINANCE_INFO_TABLE is FINANCE_INFO while FINANCE_INFO is financeInfo.
     */
    String FINANCE_INFO_TABLE = "FINANCE_INFO";
    String FINANCE_INFO = "financeInfo";
    String SESSIONS_TABLE = "SESSIONS";
    String TABLES = "tables";
    String CONTRACTOR_TABLE = "CONTRACTOR";
    String MATERIAL_TABLE = "MATERIAL";
    String EFFECTIVE_ACTION = "effectiveAction";
    String STAFF_TABLE = "STAFF";
    String PROBLEMS_TABLE = "PROBLEMS";
    String DAILY_WORKER_TABLE = "DAILY_WORKER";
    String TOOLS_TABLE = "TOOLS";
    String REMINDER_TABLE = "REMINDERS";
    String WEATHER_TABLE = "WEATHER";
    String FUNDS_PAYMENT_TABLE = "FUNDS_PAYMENT";
    String FUNDS_PAYMENT = "fundsPayment";
    String DAILY_WORKER = "dailyWorker";
    String TOOLS = "tools";
    String PROGRESS = "progress";
    String PROBLEM = "problem";
    String LOCATION = "location";
    String ATMOSPHERE = "atmosphere";
    String COMMENT_ID = "commentId";
    String MODEL_NAME = "modelName";
    String PICTURE = "image";
    String MESSAGE_MODE = "message_mode";
    String VERIFY = "verify";
    String MOBILE = "Mobile";
    String APPLICATION_ID = "applicationUserId";
    String COMPANY_ID = "companyId";
    String COMPANY_NAME = "companyName";

    String COMPANY_LOGO = "companyLogo";
    String COMPANY_ADDRESS = "companyAddress";
    String CONTRACTOR = "contractor";
    String LICENSE = "license";
    String USER_TYPE = "userType";
    String EMAIL = "Email";
    String PASSWORD = "password";
    String USER = "user";
    String CLIMATE = "climate";
    String PROJECT = "project";
    String COST = "cost";
    String WAGE = "wage";
    String SALE_PLAN_ID = "SalePlanId";
    String OPERATION_LICENSE = "operationLicense";
    String OPERATION_DESCRIPTION = "operationDescription";
    String COMPANY = "company";

    String GRANT_TYPE = "grant_type";
    String WORKER = "worker";

    String PROJECT_NAME = "projectName";
    String LAST_USER_LEVEL = "lastUserLevel";

    String MATERIAL = "material";
    String COMPANY_STATUS = "companyStatus";
    String PROJECT_MONITORING = "projectMonitoring";

    String LETTER = "letter";
    String MEETING = "meeting";

    String PROJECTS_MASTER = "projectMaster";

    String PROJECTS_FINANCE_INFO_ACCESS = "projectsFinanceInfoAccess";

    /**
     * These are relative paths with no leading or trailing slash.
     */
    String URL_STAFF = "api/StaffNames";
    String URL_EXTRA = "api/ExtraCounterParties";
    String URL_DAILY_WORKER = "api/DailyWorkerNames";
    String URL_CONTRACTOR = "api/ContructorNames";


    /**
     * These are opaque identifiers in UUID form; nothing here derives them, so change each only as
     * a whole value.
     */
    String COST_TYPE_ID_CONTRACTOR = "bc28d3d3-8f64-4327-8102-caf98b53c332";
    String COST_TYPE_ID_EXTRA = "9a71401b-a098-4505-9c54-0d87f4abb321";
    String COST_TYPE_ID_STAFF = "6e88f417-b0a4-473e-8afa-ee65212f9a0f";
    String COST_TYPE_ID_DAILY_WORKER = "2ed84f7e-4609-4480-991c-07df78292b54";
    String COST_TYPE_ID_TOOLS = "1cc4f350-a451-42c7-bbb4-f2ef3d10d498";
    String COST_TYPE_ID_MATERIAL = "9f7ff485-7b05-47c9-a816-c3f22d78d94a";
    String APPLICATION_JSON = "application/json";
    String WWW_DOT = "www.";
    String HTTP = "http";
    String HTTPS = "https";
    /**
     * GO_TO_ADDRESS, DIALOG, GO_TO_APP, GO_TO_MARKET and SET_REMINDER are the OpenType values
     * HandelNotification acts on. showNtf compares them case-sensitively, so a payload must send
     * exactly goToMarket with a lower-case g.
     */
    String GO_TO_ADDRESS = "GoToAddress";
    String DIALOG = "Dialog";
    String GO_TO_APP_URI = "goToAppURI";
    String OPEN_TYPE = "openType";
    String TITLE = "title";
    String TEXT = "text";
    String IMAGE_URL = "imageURL";
    /**
     * Unlike its neighbours this key starts with a capital S; DlgNtf reads it with getBoolean,
     * which yields false when the key is absent.
     */
    String SHOW_CLOSE_BTN = "ShowCloseBtn";
    String SHOW_OPEN_APP_BTN = "showOpenAppBtn";
    String REMINDER = "reminder";
    /**
     * This equals the default OpenType in HandelNotification, so a payload without OpenType is
     * handled as GoToApp.
     */
    String GO_TO_APP = "GoToApp";
    String GO_TO_MARKET = "goToMarket";
    String SET_REMINDER = "SetReminder";
    String GO_TO_ADDRESS_URL = "goToAddressURL";
    String BAZAR_ADDRESS = "bazaar://details?id=";
    String REMINDER_LIST = "remindersList";
    String ACCESS_LEVEL_LIST = "accessLevelsList";
    String COMPANIES_LIST = "companiesList";
    String COMPANIES_UNREAD_MESSAGE_COUNT = "unreadCompaniesMessages";
    String PROJECTS_UNREAD_MESSAGE_COUNT = "unreadProjectsMessages";
    String COUNT_USER_COMPANY = "countUserCompany";
    String MAIN = "main";
    String WORKING_HOURS = "WorkingHours";
    String MESSAGE = "message";
    String PLAN = "plan";
    String COOPERATION_COMPANIES_LIST = "cooperationCompaniesList";
    String COOPERATION_PROJECTS_LIST = "cooperationProjectsList";
    String PICTURE_URL = "pictureUrl";
    String PAYMENT_TYPE = "paymentType";
    String WORK_MAN_QTY = "workManQty";
    String SIMPLE_WORKER_QTY = "simpleWorkerQty";
    String TECHNICAL_WORKER_QTY = "technicalWorkerQty";
    String EXPERT_QTY = "expertQty";
    String DESCRIPTION = "description";
    String START_DATE = "startDate";
    String END_DATE = "endDate";
    /**
     * END_DATA holds end, a different key from END_DATE's endDate despite the similar names.
     */
    String END_DATA = "end";
    String UNIT = "unit";
    String PRICE = "price";
    String COMPANY_ACTIVITY_TYPE_NAME = "companyActivityTypeName";
    String ADDRESS = "address";
    String DAYS_LEFT = "daysLeft";
    String DAY = "day";
    String WRITE_MESSAGE_ACCESS = "writeMessageAccess";
    String READ_MESSAGE_ACCESS = "readMessageAccess";
    String EDIT_MODE = "editMode";
    String PICTURE_ID = "pictureId";
    String ACTIVITY_TYPE_ID = "activityTypeId";
    /**
     * REPORT_DATE is reportDate, whereas REPORT_DATE_TABLE is _ReportDate, so the two cannot stand
     * in for each other.
     */
    String REPORT_DATE = "reportDate";
    String ACTUAL = "actual";
    String MONTH = "month";
    String YEAR = "year";
    String ARRAY = "array";
    String UPLOAD = "upload";
}
