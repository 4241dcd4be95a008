/*
 * Holds one battle participant or effect sprite: its stats, its status and skill slots, its target
 * and child links, and its animation cursor into an AnimationData. The constructor takes stats
 * from the ActionTable hero tables for kinds 10 to 13 and from SkillTable.statsFor for every other
 * kind. attachScene must run before setAnimation, setSprite, tick or draw, because they all read
 * scene. Each tick advances the frame. When an animation ends, a per-kind state machine moves
 * state on, in many branches back to 4. It starts linked actors by setting their state to 2 and
 * raises BattleScreen's static flags animating, frameCounters, actionReady and showBackground.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Animation and script state: draw skips the actor when it is 0, and tick's end-of-animation
     * code switches on it per kind.
     */
    public byte state;
    public int startX;
    public int startY;
    AnimationData scene;
    /**
     * Animation set in scene, taken from scene.animationFor of kind or, after setSprite, of a
     * sprite id.
     */
    private int animId;
    /**
     * Sequence index of animState within animId, looked up by setAnimation and read by draw and
     * tick.
     */
    private int sequence;
    /**
     * Vertical offset subtracted from posY when drawing; attachScene resets it to 0.
     */
    public int anchorY;
    public int posX;
    public int posY;
    /**
     * Ticks since the current animation started; tick resets it to 0 at the last frame, and
     * setAnimation resets it when the animation changes.
     */
    private short frameTimer;
    /**
     * Frame count of the current sequence; tick treats frame frameCount - 1 as the end of the
     * animation.
     */
    private int frameCount;
    public short currentFrame;
    /**
     * Current animation id, -1 until the first setAnimation so that the first call always loads a
     * sequence.
     */
    private int animState;
    public short kind;
    public short exp; // a hero's ActionTable.exp, an enemy's exp reward (statsFor[0])
    public short hitPoints;
    public short mp;
    public short maxHp;
    public short maxMp;
    public short attack;
    public short defense;
    public short magicAttack;
    public short magicDefense;
    public short agility;
    public short hitChance;
    public short statusChance;
    public short mpCost;
    /**
     * Three entries, all -1 after construction.
     */
    public short[] pushBackSteps;
    /**
     * damage and hitFlags have three entries each, zero and false after construction.
     */
    public short[] damage;
    public boolean[] hitFlags;
    public short power;
    /**
     * Step counter shared by two scripts in tick: kind 13's state-23 sweep and kind 293's fall.
     * Both reset it to 0 when they finish.
     */
    private byte comboStep;
    public short prepareSpeed;
    /**
     * Read by kind 13's state-10 branch in tick, which starts children[0] only for command 6.
     */
    public byte command;
    public byte[] skillIds;
    public byte targetIndex;
    /**
     * Three targets. The constructor points them all at this actor.
     */
    public Actor[] targets;
    /**
     * Eight parallel status slots (timer, duration and id); the constructor sets every id to -1.
     */
    public short[] statusTimers;
    public short[] durations;
    public byte[] statusIds;
    /**
     * Picks the next stage in several tick scripts and decides which children they start.
     */
    public byte actionType;
    /**
     * Fifteen linked actors, null until assigned. tick sets their state (2, or 7 for kind 21)
     * without a null check, so each one a script starts must be set before its animation ends.
     */
    public Actor[] children;
    /**
     * Three linked actors; many scripts start subChildren[0] when a state-5 animation ends.
     */
    public Actor[] subChildren;
    public short chargeTicks;
    public short prepareTicks;
    public short baseAttack;
    public short baseDefense;
    private short baseMagicAttack;
    private short baseMagicDefense;
    public short baseAgility;
    public short partyGauge;
    public short gaugeStart;
    public boolean commandChosen;
    private byte skillSlotCount;
    /**
     * Its type is read in the state-10 branches of tick for kinds 10, 11, 12 and 13, so it must be
     * set before such an animation ends.
     */
    public ActionSlot item;
    public byte layer;
    public byte statusSlot;
    public byte targetMode;
    private byte activeSlots;
    public boolean boss;
    public short enemyGauge;
    public boolean enemyCommandChosen;
    /**
     * Scratch space for the non-hero path of the constructor, replaced by a new eight-entry array
     * at its end.
     */
    private short[] statsBuffer;
    public boolean fled;
    private int lastTick;
    /**
     * -1 until attachScene, which sets it to 0 and passes it to setAnimation.
     */
    private int targetFrame;
    private byte stepTimer;
    private byte frameStep;
    // Battle-only members: hitCount (damage passes of the current skill, set by applySkill),
    // healBonus (flat bonus of the heal skills, a hero's ActionTable.healBonus), pinned (set for enemy kind 96)
    // and the draw offsets dx/dy (party) and offsetX (enemy kind 96).
    public byte hitCount;
    public short healBonus;
    public boolean pinned;
    public int dx;
    public int dy;
    public int offsetX;
    // Menu portraits: frames is the portrait's frame data, dropped by the menu on unload.
    public Object frames;

    /**
     * Depends only on hitPoints being above zero. The commandChosen field plays no part.
     */
    public final boolean isAlive() { return hitPoints <= 0 ? false : true; }

   /**
    * Works in three stages: defaults and fixed-size arrays, then stats from the hero tables or
    * SkillTable.statsFor, then gauge, target, status and skill slot setup.
    */
   public Actor(short kind) {
      this.state = 0;
      this.posX = -1;
      this.posY = -1;
      this.startX = -1;
      this.startY = -1;
      this.anchorY = 0;
      this.frameTimer = 0;
      this.frameCount = 0;
      this.currentFrame = 0;
      this.animState = -1;
      this.kind = 0;
      this.exp = 0;
      this.hitPoints = 0;
      this.mp = 0;
      this.maxHp = 0;
      this.maxMp = 0;
      this.attack = 0;
      this.defense = 0;
      this.magicAttack = 0;
      this.magicDefense = 0;
      this.agility = 0;
      this.power = 0;
      this.skillIds = null;
      this.targets = null;
      this.statusTimers = null;
      this.durations = null;
      this.statusIds = null;
      this.children = null;
      this.subChildren = null;
      this.lastTick = 0;
      this.targetFrame = -1;
      this.stepTimer = 0;
      this.frameStep = 2;
      // Overrides the 0 written above, so every later check sees the constructor argument.
      this.kind = kind;
      this.hitChance = 8;
      this.statusChance = 0;
      this.layer = 1;
      this.targetMode = 0;
      this.damage = new short[3];

      int i;
      for(i = 0; i < this.damage.length; ++i) {
         this.damage[i] = 0;
      }

      this.hitFlags = new boolean[3];

      for(i = 0; i < this.hitFlags.length; ++i) {
         this.hitFlags[i] = false;
      }

      this.boss = false;
      this.fled = false;
      this.children = new Actor[15];
      this.subChildren = new Actor[3];
      // Kinds 20 to 25, 86 to 97 and 99 are bosses, which attack from where they stand. All others are not.
      if (kind >= 20 && kind <= 25 || kind >= 86 && kind <= 97 || kind == 99) {
         this.boss = true;
      }

      this.pushBackSteps = new short[3];

      for(i = 0; i < this.pushBackSteps.length; ++i) {
         this.pushBackSteps[i] = -1;
      }

      // kinds 10 to 13 are the heroes, whose stats come from the hero tables
      if (kind <= 13 && kind >= 10) {
         // The index kind - 10 maps kinds 10, 11, 12 and 13 to rows 0 to 3 of each hero table.
         this.exp = ActionTable.exp[kind - 10];
         this.maxHp = ActionTable.maxHp[kind - 10];
         this.maxMp = ActionTable.maxMp[kind - 10];
         this.hitPoints = ActionTable.hp[kind - 10];
         this.mp = ActionTable.mp[kind - 10];
         this.baseAttack = ActionTable.attack[kind - 10];
         this.baseDefense = ActionTable.defense[kind - 10];
         this.baseMagicAttack = ActionTable.spirit[kind - 10];
         this.baseMagicDefense = ActionTable.luck[kind - 10];
         this.baseAgility = ActionTable.agility[kind - 10];
         this.mpCost = ActionTable.level[kind - 10];
         this.healBonus = ActionTable.healBonus[kind - 10];
         // Only values 0 to 5 of partySlots[3] give a bonus, and any other value adds nothing.
         // Values 3 and 5 both add 2 to baseAgility.
         if (ActionTable.partySlots[3] == 0) {
            this.baseAttack += 5;
         } else if (ActionTable.partySlots[3] == 1) {
            this.baseMagicDefense += 5;
         } else if (ActionTable.partySlots[3] == 2) {
            this.baseMagicAttack += 5;
         } else if (ActionTable.partySlots[3] == 3) {
            this.baseAgility += 2;
         } else if (ActionTable.partySlots[3] == 4) {
            this.baseDefense += 5;
         } else if (ActionTable.partySlots[3] == 5) {
            this.baseAgility += 2;
         }
         // The max fields are copied after the selection bonus above, so the bonus counts from the
         // start. For example, with partySlots[3] == 0 and a table value of 30, baseAttack and
         // attack both become 35.
         this.attack = this.baseAttack;
         this.defense = this.baseDefense;
         this.magicAttack = this.baseMagicAttack;
         this.magicDefense = this.baseMagicDefense;
         this.agility = this.baseAgility;
      } else {
         // The statsFor layout as read here is 0 exp, 1 maxHp, 2 maxMp, then 3 to 7 for attack,
         // defense, magic attack, magic defense and agility. The current values start equal to the
         // base values.
         this.statsBuffer = SkillTable.statsFor(this.kind);
         this.exp = this.statsBuffer[0];
         this.maxHp = this.statsBuffer[1];
         this.maxMp = this.statsBuffer[2];
         // Buffer entries 1 and 2 each feed two fields. A non-hero starts with hitPoints equal to
         // maxHp and mp equal to maxMp.
         this.hitPoints = this.maxHp;
         this.mp = this.maxMp;
         this.baseAttack = this.statsBuffer[3];
         this.baseDefense = this.statsBuffer[4];
         this.baseMagicAttack = this.statsBuffer[5];
         this.baseMagicDefense = this.statsBuffer[6];
         this.baseAgility = this.statsBuffer[7];
         this.attack = this.baseAttack;
         this.defense = this.baseDefense;
         this.magicAttack = this.baseMagicAttack;
         this.magicDefense = this.baseMagicDefense;
         this.agility = this.baseAgility;
         // Non-heroes get no selection bonus and an mpCost of 0.
         this.mpCost = 0;
      }

      // Each actor draws its own starting gauge from CraftPanel.randomBelow(36).
      this.partyGauge = (short)CraftPanel.randomBelow(36);
      // gaugeStart keeps the value drawn for partyGauge.
      this.gaugeStart = this.partyGauge;
      this.commandChosen = false;
      this.command = 0;
      this.targetIndex = 0;
      this.comboStep = 0;
      this.targets = new Actor[3];

      // Until real targets are assigned, every entry points at this actor. This means reads of
      // targets[0] in tick() never see null.
      for(i = 0; i < this.targets.length; ++i) {
         this.targets[i] = this;
      }

      this.statusTimers = new short[8];
      this.durations = new short[8];
      this.statusIds = new byte[8];

      // The loop is bounded by statusIds.length but also fills statusTimers and durations,
      // which have the same length of 8. slotOwner -1 means no owner.
      for(i = 0; i < this.statusIds.length; ++i) {
         this.statusTimers[i] = 0;
         this.durations[i] = 0;
         this.statusIds[i] = -1;
      }

      // Each of the eight skill slots holds the skill id row * 8 + slot when the hero has it, and -1 when
      // it does not. For example, kind 12, slot 3 gives 19. Kinds other than 10, 11 and 12,
      // including kind 13 and all non-heroes, use row 3 with offset 24. activeSlots counts the
      // filled slots.
      byte slot;
      if (kind == 10) {
         this.skillSlotCount = 8;
         this.activeSlots = 0;
         this.skillIds = new byte[this.skillSlotCount];

         for(slot = 0; slot < this.skillSlotCount; ++slot) {
            if (ActionTable.skills[0][slot] != -1) {
               this.skillIds[slot] = (byte)(slot + 0);
               ++this.activeSlots;
            } else {
               this.skillIds[slot] = -1;
            }
         }
      } else if (kind == 11) {
         this.skillSlotCount = 8;
         this.activeSlots = 0;
         this.skillIds = new byte[this.skillSlotCount];

         for(slot = 0; slot < this.skillSlotCount; ++slot) {
            if (ActionTable.skills[1][slot] != -1) {
               this.skillIds[slot] = (byte)(slot + 8);
               ++this.activeSlots;
            } else {
               this.skillIds[slot] = -1;
            }
         }
      } else if (kind == 12) {
         this.skillSlotCount = 8;
         this.activeSlots = 0;
         this.skillIds = new byte[this.skillSlotCount];

         for(slot = 0; slot < this.skillSlotCount; ++slot) {
            if (ActionTable.skills[2][slot] != -1) {
               this.skillIds[slot] = (byte)(slot + 16);
               ++this.activeSlots;
            } else {
               this.skillIds[slot] = -1;
            }
         }
      } else {
         this.skillSlotCount = 8;
         this.activeSlots = 0;
         this.skillIds = new byte[this.skillSlotCount];

         for(slot = 0; slot < this.skillSlotCount; ++slot) {
            if (ActionTable.skills[3][slot] != -1) {
               this.skillIds[slot] = (byte)(slot + 24);
               ++this.activeSlots;
            } else {
               this.skillIds[slot] = -1;
            }
         }
      }

      // The array returned by statsFor is not kept, so statsBuffer ends up as a new eight-entry
      // array for every kind.
      this.statsBuffer = new short[8];
   }

   /**
    * Binds the actor to scene and resets it to its start position in state 0, which draw does not
    * show, with animation 0 selected. For kind -1 only scene is stored before returning, so
    * animId, position and animation keep their old values.
    */
   public final void attachScene(AnimationData scene) {
      this.scene = scene;
      if (this.kind == -1) {
         return;
      }
      this.animId = scene.animationFor(this.kind);
      this.posX = this.startX;
      this.posY = this.startY;
      this.anchorY = 0;
      this.state = 0;
      byte mode = 0;
      // mode is 0 here, so the first branch runs and targetFrame becomes 0.
      if (mode == 0) {
         this.targetFrame = 0;
      } else if (mode == 1) {
         this.targetFrame = 1;
      } else if (mode == 2) {
         this.targetFrame = 1 + this.frameStep;
      } else {
         this.targetFrame = 0;
      }

      // setAnimation reloads only when the id differs from animState, so a second attachScene with
      // animState already 0 does not look up the sequence and frame count again.
      this.setAnimation(this.targetFrame);
   }

   /**
    * A new id restarts the animation at frame 0 and looks up its sequence and frame count in
    * scene. Asking for the current id does nothing, so a running animation is not restarted.
    */
   public final void setAnimation(int animation) {
      if (this.animState != animation) {
         this.animState = animation;
         this.frameTimer = 0;
         this.currentFrame = 0;
         this.sequence = this.scene.sequenceFor(this.animId, this.animState);
         this.frameCount = this.scene.frameCount(this.animId, this.sequence);
      }
   }

   /**
    * Shows the animation set of sprite id instead of the one of kind (menu portraits).
    */
   public final void setSprite(short id) {
      // Only animId changes. sequence and frameCount are looked up again only at the next
      // setAnimation with a different id.
      this.animId = this.scene.animationFor(id);
   }

   /**
    * x and y are not used: the sprite is drawn at posX, posY - anchorY. For example, posY 160 with
    * anchorY 20 draws at y 140.
    */
   public final void draw(Graphics graphics, int x, int y) {
      if (this.state != 0) {
         this.scene.draw(graphics, this.posX, this.posY - this.anchorY, this.animId, this.sequence, this.currentFrame);
      }
   }

   /**
    * BattleScreen.updateAnimation runs on every tick before the end-of-animation check. In the
    * transitions below, state is always changed before it is called, so it sees the new state.
    * Setting children[i] or subChildren[0] to state 2 starts that linked actor.
    */
   public final void tick() {
      ++this.frameTimer;
      this.currentFrame = this.scene.frameAt(this.animId, this.sequence, this.frameTimer);
      // This first call sees the state as it was before any end-of-animation transition below.
      BattleScreen.updateAnimation(this);
      // Reaching frame frameCount - 1 ends the animation, so with frameCount 6 frame 5 triggers
      // it. The counters reset, so the same sequence loops unless a branch below picks a new
      // state.
      if (this.currentFrame >= this.frameCount - 1) {
         this.frameTimer = 0;
         this.currentFrame = 0;
         // In hero kind 10's state 8, an actionType other than 0, 1 or 5 keeps state 8, so that
         // animation repeats.
         if (this.kind == 10) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 8) {
               if (this.actionType == 0) {
                  this.state = 23;
               } else if (this.actionType == 1) {
                  this.state = 7;
               } else if (this.actionType == 5) {
                  this.state = 9;
               }

               BattleScreen.updateAnimation(this);
            } else if (this.state == 23) {
               if (this.actionType == 0) {
                  this.state = 4;
                  BattleScreen.updateAnimation(this);
                  this.children[0].state = 2;
               }
            } else if (this.state == 7) {
               if (this.actionType == 1) {
                  this.state = 4;
                  BattleScreen.updateAnimation(this);
                  this.children[0].state = 2;
               }
            } else if (this.state == 9) {
               this.state = 24;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 22) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               if (this.actionType == 3 || this.actionType == 4) {
                  this.children[0].state = 2;
               }
            } else if (this.state == 21) {
               // State 21 keeps its state and only signals BattleScreen through animating and
               // frameCounters[0].
               BattleScreen.animating = true;
               BattleScreen.frameCounters[0] = 1;
            } else if (this.state == 10) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               if (this.item.type == 0 || this.item.type == 2) {
                  this.children[0].state = 2;
               }
            }
         }

         // Kinds 11 and 12 share one script, and states 7, 8, 9 and 10 all end in the branch
         // below.
         if (this.kind == 11 || this.kind == 12) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 10) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               // Action types 8, 9, 11, 14, 19 and 21 launch one child. Type 10 launches
               // partySize children, which must be non-null and at most 15 in number. Any other
               // type launches none.
               if (this.actionType != 8 && this.actionType != 9 && this.actionType != 11 && this.actionType != 14 && this.actionType != 19 && this.actionType != 21) {
                  if (this.actionType == 10) {
                     for(int i = 0; i < BattleScreen.partySize; ++i) {
                        this.children[i].state = 2;
                     }
                  }
               } else {
                  this.children[0].state = 2;
               }
            } else if (this.state == 10) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               if (this.item.type == 0) {
                  this.children[0].state = 2;
               }
            }
         }

         // Kind 13 moves itself in several states: it jumps next to targets[0], sweeps across the
         // screen in rows, and slides off to the left.
         if (this.kind == 13) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 8) {
               if (this.actionType == 24) {
                  // Places the actor 40 px to the right of targets[0]. State 17 is set without
                  // calling updateAnimation.
                  this.posX = this.targets[0].posX + 40;
                  this.posY = this.targets[0].posY;
                  this.state = 17;
               } else if (this.actionType == 29) {
                  this.posX = 240;
                  this.state = 23;
                  BattleScreen.showBackground = false;
               }
            } else if (this.state == 17) {
               // After the sweep returns to state 17, actionType 29 only signals BattleScreen and
               // stays in state 17.
               if (this.actionType == 24) {
                  this.state = 7;
                  BattleScreen.updateAnimation(this);
               } else if (this.actionType == 29) {
                  BattleScreen.animating = true;
                  BattleScreen.frameCounters[0] = 1;
               }
            } else if (this.state == 7) {
               // State 7 does not move the actor here. It repeats until posX is below -25, then
               // returns to 4 and signals BattleScreen.
               if (this.posX < -25) {
                  this.state = 4;
                  BattleScreen.updateAnimation(this);
                  BattleScreen.animating = true;
                  BattleScreen.frameCounters[0] = 1;
               }
            } else if (this.state == 21) {
               this.state = 4;
               BattleScreen.updateAnimation(this);

               for(int i = 0; i < BattleScreen.partySize; ++i) {
                  this.children[i].state = 2;
               }
            } else if (this.state == 18) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            } else if (this.state == 19) {
               // actionType 30 enters state 22 without updateAnimation. States 22 and 24 are held
               // below with no exit in this method.
               if (this.actionType == 26) {
                  this.state = 20;
                  BattleScreen.updateAnimation(this);
               } else if (this.actionType == 28) {
                  // actionType 28 places the actor 150 px right of targets[0] before the slide of
                  // state 9.
                  this.posX = this.targets[0].posX + 150;
                  this.posY = this.targets[0].posY;
                  this.state = 9;
                  BattleScreen.updateAnimation(this);
               } else if (this.actionType == 30) {
                  this.state = 22;
               }
            } else if (this.state == 9) {
               // The actor slides 20 px left per loop. Once posX is below -70 it stops moving, the
               // state stays 9, and children[0] is set to 2 on every further loop.
               if (this.posX < -70) {
                  this.children[0].state = 2;
               } else {
                  this.posX -= 20;
               }
            } else if (this.state == 20) {
               this.state = 24;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 24 || this.state == 22) {
               ;
            } else if (this.state == 23) {
               // Each loop moves 70 px left. From 320 that is 250, 180, 110, 40, -30, -100, so a
               // pass takes six loops. At -70 or less, comboStep picks the row for the next pass,
               // is incremented, and posX wraps to 320. When comboStep reaches 6 after the sixth
               // pass, the actor centres at 120,160 and the background is shown again.
               if (this.comboStep == 0 && this.posX <= -70) {
                  this.posY = 100;
               } else if (this.comboStep == 1 && this.posX <= -70) {
                  this.posY = 123;
               } else if (this.comboStep == 2 && this.posX <= -70) {
                  this.posY = 200;
               } else if (this.comboStep == 3 && this.posX <= -70) {
                  this.posY = 80;
               } else if (this.comboStep == 4 && this.posX <= -70) {
                  this.posY = 187;
               } else if (this.comboStep == 5 && this.posX <= -70) {
                  this.posY = 220;
               }

               // For example, entering at 240 from actionType 29 gives 170, 100, 30, -40, -110. At
               // -110, comboStep 0 sets posY to 100, comboStep becomes 1, and posX wraps to 320.
               if (this.comboStep == 6) {
                  this.comboStep = 0;
                  this.state = 17;
                  this.posX = 120;
                  this.posY = 160;
                  BattleScreen.showBackground = true;
               } else if (this.posX <= -70) {
                  ++this.comboStep;
                  this.posX = 320;
               } else {
                  this.posX -= 70;
               }
            } else if (this.state == 10) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               if (this.command == 6 && this.item.type == 0) {
                  this.children[0].state = 2;
               }
            }
         }

         // Kinds 20 to 25 each run a short script. Most states return to 4, and only the listed
         // states start children.
         if (this.kind == 20) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 9) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            }
         }

         if (this.kind == 21) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 21) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 9) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               BattleScreen.animating = true;
               BattleScreen.frameCounters[0] = 1;
               BattleScreen.showBackground = true;
            } else if (this.state == 10) {
               this.state = 4;
               BattleScreen.updateAnimation(this);

               // Kind 21 puts children[0] to children[2] into state 7, not 2, so all three must be
               // set.
               for(int i = 0; i < 3; ++i) {
                  this.children[i].state = 7;
               }
            }
         }

         if (this.kind == 22) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 8) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            } else if (this.state == 9) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            }
         }

         if (this.kind == 23) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            } else if (this.state == 8) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            } else if (this.state == 9) {
               // Kind 23 chains state 9 into state 10, which this script has no branch for, so
               // that animation then loops.
               this.state = 10;
               BattleScreen.updateAnimation(this);
            }
         }

         if (this.kind == 24) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 8) {
               // Kind 24 chains state 8 into state 9, which this script has no branch for, so that
               // animation then loops.
               this.state = 9;
               BattleScreen.updateAnimation(this);
            }
         }

         if (this.kind == 25) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
            } else if (this.state == 7) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 8) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
            } else if (this.state == 9) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.children[0].state = 2;
            }
         }

         // State 5 here also puts targets[0] into state 11. In state 7, the listed action types
         // start children[0] before returning to 4.
         if (this.kind >= 26 && this.kind <= 99) {
            if (this.state == 5) {
               this.state = 4;
               BattleScreen.updateAnimation(this);
               this.subChildren[0].state = 2;
               this.targets[0].state = 11;
            } else if (this.state == 7) {
               if (this.actionType == 37 || this.actionType == 48 || this.actionType == 49 || this.actionType == 50 || this.actionType == 51 || this.actionType == 52 || this.actionType == 35 || this.actionType == 36) {
                  this.children[0].state = 2;
               }

               this.state = 4;
               BattleScreen.updateAnimation(this);
            }
         }

         // Effect kinds from 270 up form one if-else chain, so at most one of these branches runs.
         // Many of them end by setting state 0, which draw does not show.
         if (this.kind == 270) {
            // Kind 270 slides 20 px left per loop and stops showing once posX is negative.
            // Starting from 50 it goes to 30, 10 and -10, then state becomes 0 on the next loop.
            if (this.posX >= 0) {
               this.posX -= 20;
            } else {
               this.state = 0;
            }
         } else if (this.kind == 271) {
            if (this.state == 2) {
               this.state = 0;
            }
         } else if (this.kind == 273 || this.kind == 274 || this.kind == 300 || this.kind == 304 || this.kind == 305) {
            if (this.state == 2) {
               this.state = 0;
               BattleScreen.actionReady = true;
            }
         } else if (this.kind == 275) {
            // Kind 275 goes to state 0 after one loop, whatever its state.
            this.state = 0;
         } else if (this.kind != 278 && this.kind != 283) {
            if (this.kind == 277) {
               if (this.state == 2) {
                  this.state = 0;
                  // Kind 277 resets every frame counter to 0 and shows the background. Kind 279
                  // below does the same but leaves showBackground alone.
                  BattleScreen.animating = true;
                  BattleScreen.showBackground = true;

                  for(int i = 0; i < BattleScreen.frameCounters.length; ++i) {
                     BattleScreen.frameCounters[i] = 0;
                  }
               }
            } else if (this.kind == 279) {
               if (this.state == 2) {
                  this.state = 0;
                  BattleScreen.animating = true;

                  for(int i = 0; i < BattleScreen.frameCounters.length; ++i) {
                     BattleScreen.frameCounters[i] = 0;
                  }
               }
            } else if (this.kind == 280) {
               if (this.state == 2) {
                  this.state = 0;
                  BattleScreen.actionReady = true;
               }
            } else if (this.kind == 281) {
               if (this.state == 2) {
                  this.state = 0;
               }
            } else if (this.kind == 282) {
               // Kinds 282 and 287 are not moved here. They wait in state 2 until posX passes
               // their limit.
               if (this.state == 2 && this.posX < -250) {
                  this.state = 0;
               }
            } else if (this.kind == 285) {
               if (this.state == 2 || this.state == 7) {
                  this.state = 0;
               }
            } else if (this.kind == 287) {
               if (this.state == 2 && this.posX < -50) {
                  this.state = 0;
               }
            } else if (this.kind == 288) {
               if (this.state == 12) {
                  this.state = 0;
                  BattleScreen.updateAnimation(this);
               }
            } else if (this.kind == 289) {
               if (this.state == 2) {
                  this.state = 0;
               }
            } else if (this.kind != 290) {
               if (this.kind == 291) {
                  if (this.state == 2) {
                     this.state = 0;
                  }
               } else if (this.kind == 292) {
                  if (this.state == 2) {
                     // Kind 292 slides 60 px left per loop until posX is -10 or less. Starting
                     // from 100 it goes to 40 and -20, then state becomes 0.
                     if (this.posX <= -10) {
                        this.state = 0;
                        BattleScreen.updateAnimation(this);
                     } else {
                        this.posX -= 60;
                     }
                  }
               } else if (this.kind == 293) {
                  if (this.state == 2) {
                     // comboStep values 0 to 3 give four 20 px steps down, 80 px in all. The fifth
                     // loop switches to state 12, and the loop after that resets comboStep and
                     // sets state 0.
                     if (this.comboStep <= 3) {
                        this.posY += 20;
                        ++this.comboStep;
                     } else {
                        this.state = 12;
                        BattleScreen.updateAnimation(this);
                     }
                  } else if (this.state == 12) {
                     this.comboStep = 0;
                     this.state = 0;
                     BattleScreen.updateAnimation(this);
                  }
               } else if (this.kind == 294) {
                  if (this.state == 2) {
                     this.state = 0;
                     BattleScreen.updateAnimation(this);
                  }
               } else if (this.kind == 295) {
                  // Kinds 295 and 302 do nothing here.
                  ;
               } else if (this.kind == 296) {
                  if (this.state == 2) {
                     this.state = 0;
                     BattleScreen.updateAnimation(this);
                  }
               } else if (this.kind == 297) {
                  if (this.state == 7) {
                     // Kind 297 rises 10 px per loop while posY is 0 or more, then jumps another
                     // 61 px up. It then falls 10 px per loop until posY is above 135, ends in
                     // state 10, which has no branch here, and prints BattleScreen.tickCount to
                     // standard output.
                     if (this.posY < 0) {
                        this.state = 8;
                        this.posY -= 61;
                     } else {
                        this.posY -= 10;
                     }
                  } else if (this.state == 8) {
                     if (this.posY > 135) {
                        this.state = 10;
                        System.out.println(new StringBuffer("frame = ").append(BattleScreen.tickCount).toString());
                     } else {
                        this.posY += 10;
                     }
                  }
               } else if (this.kind == 298) {
                  if (this.state == 2) {
                     this.state = 0;
                  }
               } else if (this.kind == 299) {
                  // Kind 299 moves 30 px right per loop in state 2 and goes to state 0 once posX
                  // is beyond 240. In any other state it goes to state 0 at once.
                  if (this.posX > 240 || this.state != 2) {
                     this.state = 0;
                     BattleScreen.updateAnimation(this);
                  } else {
                     this.posX += 30;
                  }
               } else if (this.kind == 301) {
                  if (this.state == 2) {
                     // Kinds 301 and 303 move 50 px right per loop until posX reaches 240. Kind
                     // 303 also goes to state 0 from state 12.
                     if (this.posX >= 240) {
                        this.state = 0;
                     } else {
                        this.posX += 50;
                     }
                  }
               } else if (this.kind == 302) {
                  ;
               } else if (this.kind == 303) {
                  if (this.state == 2) {
                     if (this.posX >= 240) {
                        this.state = 0;
                     } else {
                        this.posX += 50;
                     }
                  } else if (this.state == 12) {
                     this.state = 0;
                  }
               }
            }
         } else if (this.state == 2) {
            this.state = 0;
            BattleScreen.actionReady = true;
         }

         // Kind 350 is tested outside the chain above, where no branch matches it. It goes to
         // state 0 from states 2, 7 and 8, and states 2 and 8 also signal BattleScreen.
         if (this.kind == 350) {
            if (this.state == 2 || this.state == 8) {
               this.state = 0;
               BattleScreen.animating = true;
               BattleScreen.frameCounters[0] = 1;
            } else if (this.state == 7) {
               this.state = 0;
               BattleScreen.updateAnimation(this);
            }
         }
      }

   }
}
