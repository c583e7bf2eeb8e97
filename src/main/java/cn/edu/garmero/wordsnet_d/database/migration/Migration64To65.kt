package cn.edu.garmero.wordsnet_d.database.migration

/**
 * 仅升级版本号，无表结构变更
 */
class Migration64To65: BaseMigration(64, 65)
