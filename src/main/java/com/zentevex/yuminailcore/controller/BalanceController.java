/*
 * CRUD endpoints for balance records, each a direct pass-through to BalanceService with the result
 * wrapped in Result.success. Both /balance and /api/balance map to the same handlers. Nothing here
 * checks permissions or shop scope, and a missing record comes back as a successful Result with
 * null data or false.
 */
package com.zentevex.yuminailcore.controller;

import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.BalanceDTO;
import com.zentevex.yuminailcore.service.BalanceService;
import com.zentevex.yuminailcore.vo.BalanceVO;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

// 余额接口控制器
@RestController
@RequestMapping({"/balance", "/api/balance"})
public class BalanceController {

  private final BalanceService balanceService;

  @PostMapping({"/create"})
  public Result<Long> createBalance(@RequestBody BalanceDTO balanceDTO) {
    Long id = balanceService.createBalance(balanceDTO);
    return Result.success(id);
  }

  @PutMapping({"/update/{id}"})
  public Result<Boolean> updateBalance(@PathVariable Long id, @RequestBody BalanceDTO balanceDTO) {
    boolean success = balanceService.updateBalance(id, balanceDTO);
    return Result.success(success);
  }

  @DeleteMapping({"/delete/{id}"})
  public Result<Boolean> deleteBalance(@PathVariable Long id) {
    boolean success = balanceService.deleteBalance(id);
    return Result.success(success);
  }

  @GetMapping({"/get/{id}"})
  public Result<BalanceVO> getBalanceById(@PathVariable Long id) {
    BalanceVO balanceVO = balanceService.getBalanceById(id);
    return Result.success(balanceVO);
  }

  @GetMapping({"/list/all"})
  public Result<List<BalanceVO>> listAllBalances() {
    List<BalanceVO> balanceVOs = balanceService.listAllBalances();
    return Result.success(balanceVOs);
  }

  // Looks a balance up by owning user rather than by its own id, which is why it uses a distinct
  // /get/user path beside /get/{id}.
  @GetMapping({"/get/user/{userId}"})
  public Result<BalanceVO> getBalanceByUserId(@PathVariable Long userId) {
    BalanceVO balanceVO = balanceService.getBalanceByUserId(userId);
    return Result.success(balanceVO);
  }

  public BalanceController(final BalanceService balanceService) {
    this.balanceService = balanceService;
  }
}
