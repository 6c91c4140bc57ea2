package com.lorrenia.quasato.online.bean

/**
 * A room task's energy reward, announced as a danmaku ("task_energy_reward").
 */
class TaskEnergyReward
