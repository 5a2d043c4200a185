package sts.game;

/**
 * Kinds of player event; inserting a constant shifts the ordinals of those after it.
 */
public enum ExtendDataType {
    ENTER_GAME, // 进入游戏
    EXIT_GAME, // 退出游戏
    CREATE_CHARACTER, // 创建角色
    CHARACTER_LEVELUP // 角色升级
}
