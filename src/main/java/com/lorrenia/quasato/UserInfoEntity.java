/*
 * Holds a user's profile fields with value equality over all seven of them, and is persisted by
 * UserInfoEntityDao.
 */
package com.lorrenia.quasato;

import android.text.TextUtils;

import com.lorrenia.framework.utils.HashUtils;

public class UserInfoEntity {

   private long id;
   /**
    * Defaults to empty strings, but the DAO and the full constructor can store null, so readers
    * should expect either.
    */
   private String imId = "";
   private String avatar = "";
   private String stageName = "";
   private String signature = "";
   private boolean isVerified;
   private int vipLevel;

   public UserInfoEntity() {
   }

   public UserInfoEntity(long id, String imId, String avatar, String stageName, String signature, boolean isVerified, int vipLevel) {
      this.id = id;
      this.imId = imId;
      this.avatar = avatar;
      this.stageName = stageName;
      this.signature = signature;
      this.isVerified = isVerified;
      this.vipLevel = vipLevel;
   }

   /**
    * Decimal form of id, e.g. 42 becomes "42"; an unset id gives "0".
    */
   public String getIdString() {
      return String.valueOf(id);
   }
   public long getId() {
      return this.id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public String getImId() {
      return this.imId;
   }

   public void setImId(String imId) {
      this.imId = imId;
   }

   public String getAvatar() {
      return this.avatar;
   }

   public void setAvatar(String avatar) {
      this.avatar = avatar;
   }

   public String getStageName() {
      return this.stageName;
   }

   public void setStageName(String stageName) {
      this.stageName = stageName;
   }

   public String getSignature() {
      return this.signature;
   }

   public void setSignature(String signature) {
      this.signature = signature;
   }

   public boolean isVerified() {
      return isVerified;
   }

   public void setVerified(boolean verified) {
      isVerified = verified;
   }

   @Override
   public boolean equals(Object obj) {
      // An identical reference short-circuits; otherwise all seven fields must match.
      // TextUtils.equals treats two nulls as equal but null and "" as different, so a row read
      // with NULL columns does not equal a freshly built default entity.
      return obj instanceof UserInfoEntity && (this == obj || (this.id == ((UserInfoEntity) obj).getId()
              && TextUtils.equals(this.imId, ((UserInfoEntity) obj).getImId())
              && TextUtils.equals(this.stageName, ((UserInfoEntity) obj).getStageName())
              && TextUtils.equals(this.avatar, ((UserInfoEntity) obj).getAvatar())
              && TextUtils.equals(this.signature, ((UserInfoEntity) obj).getSignature())
              && this.isVerified == ((UserInfoEntity) obj).isVerified
              && this.vipLevel == ((UserInfoEntity) obj).getVipLevel()));
   }

   public int getVipLevel() {
      return vipLevel;
   }

   public void setVipLevel(int vipLevel) {
      this.vipLevel = vipLevel;
   }

   @Override
   public int hashCode() {
      // Hashes exactly the fields that equals compares, so equal objects hand HashUtils the same
      // inputs.
      return HashUtils.hash(id, imId, avatar, stageName, signature, isVerified, vipLevel);
   }
}
