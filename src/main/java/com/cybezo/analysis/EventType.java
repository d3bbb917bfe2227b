package com.cybezo.analysis;

/**
 * The user actions AnalysisManager counts.
 */
public enum EventType {
    Click_Business_Files,
    Click_CoactList_CollaborationSpace,
    Click_CoactList_External_CoactItem,
    Click_CoactList_PersonalSpace,
    Click_FileMore_Share,
    Click_FolderMain_OfflineFolder,
    Click_FolderMain_OpenGoto,
    Click_FolderMain_TrashFolder,
    Click_Search,
    Document_scan_pdf_create_success,
    Enter_Into_Offline,
    FolderMain_create_newfolder,
    FolderMain_create_yiqixie_doc,
    FolderMain_create_yiqixie_xls,
    FolderMain_take_photo,
    FolderMain_upload_document_scan,
    FolderMain_upload_other_file,
    FolderMain_upload_photo,
    Print_preview_click,
    Print_transfer_fail,
    Print_transfer_success,
    Send_Comment_Text,
    Send_FILE_Search,
    Send_Invite_InsideCollaber,
    Send_Invite_OutSideCollaber_Email,
    Send_Invite_OutSideCollaber_phone,
    Send_Message_Search,
    Send_Request_ShareColleagues,
    Send_Request_ShareDingDing,
    Send_Request_ShareCopyurl,
    Send_Request_ShareEmail,
    Send_Request_ShareQQ,
    Send_Request_ShareSms,
    Send_Request_ShareWX,
    Send_ReviewComment_Text
}
