/*
 * Lists the distribution channels a build can be tagged with, each given a number at construction,
 * and maps each constant to a fixed code string through getChannelCode. DeviceInfo holds one
 * constant and hands its code out through its own getChannelCode.
 */
package com.minelor.spartanwar.utils.system;

public enum Channel
{
    Unknown(0),
    DeNA(1),
    GFan(2),
    Dcn(3),
    NineOne(4),
    AppChina(5),
    UC(6),
    Anzi(7),
    Mumayi(8),
    Baidu(9),
    FeiLiu(10),     // FeiLiu: 飞流
    YouMeng(12),
    GooglePlay(50),
    Gamevil_GooglePlay(100),
    Gamevil_SKT(101),
    Gamevil_KT(102), 
    Gamevil_LGU(103), 
    Amazon(104),
    Self_Native(150);
    
    /**
     * Always set by the constructor to the number written beside each constant; the numbers are
     * not contiguous, since 11 and the ranges between 12 and 50, 50 and 100, and 104 and 150 are
     * absent.
     */
    private int code = 0;

    private Channel(int code)
    {
        this.code = code;
    }
    
    /**
     * Chooses by the constant itself rather than by its number. Every constant except Unknown has
     * its own case, so Unknown falls to the default and gets the empty string. For example, the
     * constant DeviceInfo selects returns "0_0_001".
     */
    public String getChannelCode()
    {
        // This local shadows the numeric field of the same name, so the switch never reads that
        // number.
        String code = "";
        switch(this)
        {
            case DeNA:
                code = "1_86_101";
                break;
            case GFan:
                code = "1_86_001";
                break;
            case NineOne:
                code = "1_86_002";
                break;
            case Dcn:
                code = "1_86_003";
                break;
            case AppChina:
                code = "1_86_004";
                break;
            case UC:
                code = "1_86_005";
                break;
            case Anzi:
                code = "1_86_006";
                break;
            case Mumayi:
                code = "1_86_007";
                break;
            case Baidu:
                code = "1_86_008";
                break;
            case GooglePlay:
                code = "0_0_001";
                break; 
            case Gamevil_GooglePlay:
                code = "1_82_104";
                break;
            case Gamevil_SKT:
                code = "1_82_101";
                break; 
            case Gamevil_KT:
                code = "1_82_102";
                break; 
            case Gamevil_LGU:
                code = "1_82_103";
                break; 
            case Amazon:
                code = "0_0_002";
                break;
            case Self_Native:
                code = "1_86_100"; 
                break;
            case FeiLiu:
                code = "1_86_009"; 
                break;
            case YouMeng:
                code = "1_86_012"; 
                break;
            default:
                code = "";
                break;
        }
        
        return code;
    }
}
