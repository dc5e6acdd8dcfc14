package com.aldarex.util.crypt;

import java.security.SecureRandom;
import java.util.Hashtable;

public class CryptMachine {
    public CryptMachine() {
    }

    class TerminalInfo{
        public String terminalId;
        public byte[] workingKey;
        public byte[] macKey;
        public TerminalInfo(String tid){
            this.terminalId = tid;
        }
    }

    class SystemInfo{
        public String sysId;
        public byte[] primaryKey;
        public byte[] workingKey;
        public byte[] macKey;
        Hashtable terminalInfos = new Hashtable();
        public SystemInfo(String sysId){
            this.sysId = sysId;
        }
    }

    Hashtable systemInfos = new Hashtable();

    /**
     * 设置系统的主密钥
     *
     * @param sysId String
     * @param key byte[]
     */
    public void setPrimaryKey(String sysId,byte[] key){
        SystemInfo sysInfo =(SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            sysInfo = new SystemInfo(sysId);
            systemInfos.put(sysId,sysInfo);
        }
        sysInfo.primaryKey = key;
    }

    /**
     * 设置系统工作密钥
     *
     * @param sysId String
     * @param key byte[]
     * @throws Exception
     */
    public void setWorkingKey(String sysId,byte[]key)throws Exception{
        SystemInfo sysInfo =(SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            sysInfo = new SystemInfo(sysId);
            systemInfos.put(sysId,sysInfo);
        }
        sysInfo.workingKey = key;
    }

    /**
     * 设置MAC密钥
     *
     * @param sysId String
     * @param key byte[]
     */
    public void setMACKey(String sysId,byte[]key)throws Exception{
        SystemInfo sysInfo =(SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            sysInfo = new SystemInfo(sysId);
            systemInfos.put(sysId,sysInfo);
        }
        sysInfo.macKey = key;
    }

    /**
     * 为指定系统的指定终端生成新的工作密钥
     *
     * @param sysId String
     * @param terminalId String
     * @return byte[]
     */
    public byte[] getWorkingKey(String sysId,String terminalId)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            terminalInfo = new TerminalInfo(terminalId);
            sysInfo.terminalInfos.put(terminalId,terminalInfo);
        }
        byte[] rawKey = this.generateKey();
        byte[] encKey = encrypt(sysInfo.primaryKey,rawKey);
        terminalInfo.workingKey = encKey;
        return encKey;
    }

    /**
     *
     * @param sysId String
     * @param terminalId String
     * @param key byte[]
     * @throws Exception
     */
    public void setWorkingKey(String sysId,String terminalId,byte[] key)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            terminalInfo = new TerminalInfo(terminalId);
            sysInfo.terminalInfos.put(terminalId,terminalInfo);
        }
        terminalInfo.workingKey = key;
    }

    /**
     * 为指定系统的指定终端生成新的MAC密钥
     *
     * @param sysId String
     * @param terminalId String
     * @return byte[]
     */
    public byte[] getMACKey(String sysId,String terminalId)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            terminalInfo = new TerminalInfo(terminalId);
            sysInfo.terminalInfos.put(terminalId,terminalInfo);
        }
        byte[] rawKey = this.generateKey();
        byte[] encKey = encrypt(sysInfo.primaryKey,rawKey);
        terminalInfo.macKey = encKey;
        return encKey;
    }

    /**
     *
     * @param sysId String
     * @param terminalId String
     * @param key byte[]
     * @throws Exception
     */
    public void setMACKey(String sysId,String terminalId,byte[] key)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            terminalInfo = new TerminalInfo(terminalId);
            sysInfo.terminalInfos.put(terminalId,terminalInfo);
        }
        terminalInfo.macKey = key;
    }

    /**
     *
     *
     * @param sysId String
     * @param src byte[]
     * @return byte[]
     * @throws Exception
     */
    public byte[] encrypt(String sysId,byte[] src)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        byte[] encKey = sysInfo.workingKey;
        byte[] key = decrypt(sysInfo.primaryKey,encKey);
        byte[] encValue = encrypt(key,src);
        return encValue;
    }

    /**
     * Key is different for terminals
     *
     * @param sysId String
     * @param terminalId String
     * @param src byte[]
     * @return byte[]
     * @throws Exception
     */
    public byte[] encrypt(String sysId,String terminalId,byte[] src)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            throw new Exception("Terminal ["+terminalId+"] not found in System ["+sysId+"]!");
        }
        byte[] encKey = terminalInfo.workingKey;
        byte[] key = decrypt(sysInfo.primaryKey,encKey);
        byte[] encValue = encrypt(key,src);
        return encValue;
    }

    /**
     * Decrypts with the terminal's working key of the source system and
     * encrypts again with the working key of the target system
     *
     * @param srcSysId String
     * @param terminalId String
     * @param toSysId String
     * @param src byte[]
     * @return byte[]
     * @throws Exception
     */
    public byte[] reEncrypt(String srcSysId,String terminalId,String toSysId,byte[] src)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(srcSysId);
        if(sysInfo == null){
            throw new Exception("System ["+srcSysId+"] not initialized !");
        }
        SystemInfo dstSys = (SystemInfo)systemInfos.get(toSysId);
        if(dstSys == null){
            throw new Exception("System ["+toSysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            throw new Exception("Terminal ["+terminalId+"] not found in System ["+srcSysId+"]!");
        }
        byte[] encKey = terminalInfo.workingKey;
        byte[] key = decrypt(sysInfo.primaryKey,encKey);
        byte[] decValue = decrypt(key,src);

        byte[] dstKey = decrypt(dstSys.primaryKey,dstSys.workingKey);
        byte[] encValue = encrypt(dstKey,decValue);
        return encValue;
    }

    /**
     * System and key is the same for terminals
     *
     * @param sysId String
     * @param src byte[]
     * @return byte[]
     * @throws Exception
     */
    public byte[] getMAC(String sysId,byte[] src)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        byte[] encKey = sysInfo.macKey;
        byte[] key = decrypt(sysInfo.primaryKey,encKey);
        byte[] mac = generateMAC(key,src);
        return mac;
    }

    /**
     * System and key is the different for terminals
     *
     * @param sysId String
     * @param src byte[]
     * @return byte[]
     * @throws Exception
     */
    public byte[] getMAC(String sysId,String terminalId,byte[] src)throws Exception{
        SystemInfo sysInfo = (SystemInfo)systemInfos.get(sysId);
        if(sysInfo == null){
            throw new Exception("System ["+sysId+"] not initialized !");
        }
        TerminalInfo terminalInfo = (TerminalInfo)sysInfo.terminalInfos.get(terminalId);
        if(terminalInfo == null){
            throw new Exception("Terminal ["+terminalId+"] not found in System ["+sysId+"]!");
        }
        byte[] encKey = terminalInfo.macKey;
        byte[] key = decrypt(sysInfo.primaryKey,encKey);
        byte[] mac = generateMAC(key,src);
        return mac;
    }

    /**
     * validate the MAC
     *
     * @param sysId String
     * @param terminalId String
     * @param src byte[]
     * @param mac byte[]
     * @return int return 0 when success
     * @throws Exception
     */
    public int validateMAC(String sysId,String terminalId,byte[] src,byte[] mac)throws Exception{
        byte[] calMac = getMAC(sysId,terminalId,src);
        if(calMac.length != mac.length){
            return -1;
        }
        for(int i=0;i<calMac.length;i++){
            if(calMac[i] != mac[i])return -1;
        }
        return 0;
    }

    /**
     * 生成一个密钥（16个随机字节）
     *
     * @return byte[]
     */
    private byte[] generateKey(){
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    /**
     * 密钥加密
     *
     * @param key byte[]
     * @param src byte[]
     * @return byte[]
     */
    private byte[] encrypt(byte[] key,byte[] src){
        Des des = new Des();
        return des.encrypt(key,src);
    }

    /**
     * 密钥解密
     *
     * @param key byte[]
     * @param src byte[]
     * @return byte[]
     */
    private byte[] decrypt(byte[] key,byte[] src){
        Des des = new Des();
        return des.decrypt(key,src);
    }

    /**
     * 生成数据的MAC值
     *
     * @param key byte[]
     * @param src byte[]
     * @return byte[]
     */
    private byte[] generateMAC(byte[] key,byte[]src){
        SHA1 sha1 = new SHA1();
        sha1.update(src,src.length);
        byte[] mac =sha1.end();
        Des des = new Des();
        byte[] encMac = des.encrypt(key,mac);
        return encMac;
    }
}
