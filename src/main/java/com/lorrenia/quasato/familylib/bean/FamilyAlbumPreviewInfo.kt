package com.lorrenia.quasato.familylib.bean

class FamilyAlbumPreviewInfo
